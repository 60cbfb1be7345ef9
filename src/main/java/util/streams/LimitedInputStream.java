/*
 * Wraps a stream so that reading stops after a byte budget. left counts what may still be read,
 * and each read and skip subtracts what the wrapped stream actually delivered. mark and reset save
 * and restore that count together with the wrapped stream's position.
 */
package util.streams;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

final class LimitedInputStream extends FilterInputStream {

  private long left;
  private long markedLeft = -1L;

  LimitedInputStream(InputStream in, long limit) {
    super(in);
    Objects.requireNonNull(in);
    left = limit;
  }

  @Override
  public int available() throws IOException {
    return (int) Math.min(in.available(), left);
  }

  // it's okay to mark even if mark isn't supported, as reset won't work
  @Override
  public synchronized void mark(int readLimit) {
    in.mark(readLimit);
    markedLeft = left;
  }

  @Override
  public int read() throws IOException {
    if (left == 0L) {
      return -1;
    }

    int result = in.read();
    if (result != -1) {
      --left;
    }
    return result;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (left == 0L) {
      return -1;
    }

    // Caps the request at the remaining budget; the cast cannot overflow because the result is no
    // larger than len. With left 3 and len 10, only 3 bytes are requested.
    len = (int) Math.min(len, left);
    int result = in.read(b, off, len);
    if (result != -1) {
      left -= result;
    }
    return result;
  }

  @Override
  public synchronized void reset() throws IOException {
    if (!in.markSupported()) {
      throw new IOException("Mark not supported");
    }
    // markedLeft stays -1 until mark is called, which is how a reset without a prior mark is
    // detected.
    if (markedLeft == -1L) {
      throw new IOException("Mark not set");
    }

    in.reset();
    left = markedLeft;
  }

  @Override
  public long skip(long n) throws IOException {
    n = Math.min(n, left);
    long skipped = in.skip(n);
    left -= skipped;
    return skipped;
  }
}
