/*
 * Checks ErrorLogger's checks on phone numbers and its size text. A mobile must be exactly eight
 * digits starting with 8 or 9, so a leading 6, seven or nine digits, or a space all fail; sizes
 * under 1024 print as whole bytes and larger ones with one decimal, e.g. 1536 / 1024 = 1.5 KB and
 * 5 × 1024 × 1024 = 5.0 MB.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ErrorLoggerTest {

    @Test
    public void acceptsOnlyEightDigitMobilesAndFormatsSizes() {
        assertTrue(ErrorLogger.isValidMobile("91234567"));
        assertTrue(ErrorLogger.isValidMobile("81234567"));
        assertFalse(ErrorLogger.isValidMobile("61234567"));
        assertFalse(ErrorLogger.isValidMobile("9123456"));
        assertFalse(ErrorLogger.isValidMobile("912345678"));
        assertFalse(ErrorLogger.isValidMobile("9123 456"));

        assertEquals("512 B", ErrorLogger.formatSize(512));
        assertEquals("1.5 KB", ErrorLogger.formatSize(1536));
        assertEquals("5.0 MB", ErrorLogger.formatSize(5L * 1024 * 1024));
    }
}
