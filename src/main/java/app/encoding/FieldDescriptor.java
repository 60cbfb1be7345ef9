/*
 * An immutable key that names one field for an encoder. Equality and hash codes combine the name
 * with a property map keyed by class. The public factory always supplies an empty map, so two
 * descriptors built by of() are equal exactly when their names are equal.
 */
package app.encoding;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * The name is not checked here; a null name would make equals, hashCode and getName's callers
     * meet null.
     */
    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor descriptor = (FieldDescriptor) other;
            return this.name.equals(descriptor.name) && this.properties.equals(descriptor.properties);
        }
    }

    @Override
    public int hashCode() {
        // With the empty map from of(), the map hash is 0, so of("id").hashCode() is 31 *
        // "id".hashCode().
        return this.name.hashCode() * 31 + this.properties.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("FieldDescriptor{name=");
        builder.append(this.name);
        builder.append(", properties=");
        // Only the property values are printed, not their class keys; of("id") prints
        // FieldDescriptor{name=id, properties=[]}.
        builder.append(this.properties.values());
        builder.append("}");
        return builder.toString();
    }
}
