/*
 * Turns bytes into a String with ISO-8859-1, so each byte from 0 to 255 becomes the char with that
 * code.
 */
package security;

import java.nio.charset.StandardCharsets;

/**
 * Hands the given bytes on unchanged, one char per byte; it decodes nothing.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }
}
