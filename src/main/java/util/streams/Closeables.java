/*
 * Closes an input stream without ever throwing. Null is ignored, and an IOException from close is
 * logged at WARNING instead of being passed on, so the caller simply continues.
 */
package util.streams;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Closeables {

  static final Logger logger = Logger.getLogger(Closeables.class.getName());

  private Closeables() {}

  /** Closes the given {@link InputStream}, logging any {@code IOException} that's thrown. */
  public static void closeQuietly(@NullableDecl InputStream inputStream) {
    if (inputStream == null) {
      return;
    }
    try {
      inputStream.close();
    } catch (IOException e) {
      logger.logp(
          Level.WARNING,
          "com.google.common.io.Closeables",
          "close",
          "IOException thrown while closing Closeable.",
          e);
    }
  }
}
