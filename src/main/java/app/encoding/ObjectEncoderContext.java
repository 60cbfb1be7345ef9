/*
 * The write side of an encoder. Each put call records one named value and returns the context so
 * calls can be chained, and any of them may throw IOException.
 */
package app.encoding;

import java.io.IOException;

public interface ObjectEncoderContext {
    @Deprecated
    ObjectEncoderContext putInt(String name, int value) throws IOException;

    ObjectEncoderContext putObject(FieldDescriptor field, Object value) throws IOException;

    @Deprecated
    ObjectEncoderContext putNamedObject(String name, Object value) throws IOException;

    ObjectEncoderContext putLong(FieldDescriptor field, long value) throws IOException;
}
