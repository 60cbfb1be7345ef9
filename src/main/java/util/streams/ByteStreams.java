package util.streams;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Queue;

public final class ByteStreams {

  private static final int BUFFER_SIZE = 8192;

  /** Largest byte array size that is read into. */
  private static final int MAX_ARRAY_LEN = Integer.MAX_VALUE - 8;

  static {
    new NullOutputStream();
  }

  private ByteStreams() {}

  /**
   * Reads all bytes from an input stream into a byte array. Does not close the stream.
   *
   * @param in the input stream to read from
   * @return a byte array containing all the bytes from the stream
   * @throws java.io.IOException if an I/O error occurs
   */
  public static byte[] toByteArray(InputStream in) throws IOException {
    // 20 is only the initial deque capacity; the deque grows as needed.
    return toByteArrayInternal(in, new ArrayDeque<>(20), 0);
  }

  /** Implementation of {@link #toByteArray(InputStream)}. */
  private static byte[] toByteArrayInternal(
      InputStream in, Queue<byte[]> bufs, int totalLen) throws IOException {
    // Buffers double from 8192 (8192, 16384, 32768...), so the buffer count grows only
    // logarithmically with input size. Each read is capped so totalLen never passes MAX_ARRAY_LEN.
    for (int bufSize = BUFFER_SIZE; totalLen < MAX_ARRAY_LEN; ) {
      int bytesToRead = Math.min(bufSize, MAX_ARRAY_LEN - totalLen);
      byte[] buf = new byte[bytesToRead];
      bufs.add(buf);
      int off = 0;
      while (off < buf.length) {
        // invariants: totalLen < MAX_ARRAY_LEN && off < buf.length
        int r = in.read(buf, off, buf.length - off);
        // A partly filled last buffer is fine because assembleBytes copies only totalLen bytes.
        if (r == -1) {
          return assembleBytes(bufs, totalLen);
        }
        off += r;
        totalLen += r;
      }
      // invariant: off == buf.length
      // double the buffer size, saturating at the int range
      long newBufSize = (long) bufSize + bufSize;
      if (newBufSize > Integer.MAX_VALUE) {
        bufSize = Integer.MAX_VALUE;
      } else if (newBufSize < Integer.MIN_VALUE) {
        bufSize = Integer.MIN_VALUE;
      } else {
        bufSize = (int) newBufSize;
      }
    }

    // read the last byte to check for EOF
    if (in.read() != -1) {
      throw new OutOfMemoryError(
          "input is too large to fit in a byte array");
    }
    return assembleBytes(bufs, MAX_ARRAY_LEN);
  }

  /** Assembles all the bytes into a single array. */
  private static byte[] assembleBytes(Queue<byte[]> bufs, int totalLen) {
    // Buffers are taken in insertion order, and the last one may be copied only in part.
    byte[] result = new byte[totalLen];
    int offset = 0;
    int remaining = totalLen;
    while (remaining > 0) {
      byte[] buf = bufs.remove();
      int bytesToCopy = Math.min(remaining, buf.length);
      System.arraycopy(buf, 0, result, offset, bytesToCopy);
      offset += bytesToCopy;
      remaining -= bytesToCopy;
    }
    return result;
  }

  /** Returns an input stream that reads at most {@code limit} bytes of the underlying input stream. */
  public static InputStream limit(InputStream in, long limit) {
    return new LimitedInputStream(in, limit);
  }
}
