/*
 * Pairs an IdentifierType with its string value; both are set only in the constructor and are only
 * read afterwards.
 */
package app.device;

public class DeviceIdentifier {

    private IdentifierType type;
    private String value;

    public DeviceIdentifier(IdentifierType type, String value) {
        this.type = type;
        this.value = value;
    }

    public IdentifierType getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

}
