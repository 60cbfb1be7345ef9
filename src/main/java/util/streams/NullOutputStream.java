/*
 * Discards everything written. The array overloads only check that the array is non-null and
 * ignore off and len.
 */
package util.streams;

import java.io.OutputStream;
import java.util.Objects;

final class NullOutputStream extends OutputStream {
  @Override
  public void write(byte[] b) {
    Objects.requireNonNull(b);
  }

  @Override
  public void write(byte[] b, int off, int len) {
    Objects.requireNonNull(b);
  }

  @Override
  public void write(int b) {}

  @Override
  public String toString() {
    return "ByteStreams.nullOutputStream()";
  }
}
