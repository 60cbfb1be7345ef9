/*
 * Static helpers only; the private constructor prevents instances. All log output goes under one
 * tag, so one logcat filter catches every logged exception.
 */
package app.util;

import android.util.Log;

import java.util.List;
import java.util.Locale;

import app.model.MediaItem;

/**
 * Logs caught exceptions and holds the small text rules the forms and dialogs share.
 */
public class ErrorLogger {
    private static final String TAG = "RescuerApp";

    private ErrorLogger() {
    }

    public static void logException(String source, Throwable t) {
        // Logs at error level with the source text as the message and the full stack trace of t.
        Log.e(TAG, source, t);
    }

    /**
     * A Singapore mobile number: 8 digits starting with 8 or 9.
     */
    public static boolean isValidMobile(String mobile) {
        // matches needs the whole string to fit, so spaces, a leading plus sign or a country code
        // make the check fail; null is false.
        return mobile != null && mobile.matches("[89][0-9]{7}");
    }

    /**
     * Bytes in the largest unit that keeps the number at 1 or more: "512 B", "1.5 KB", "2.3 MB".
     */
    public static String formatSize(long bytes) {
        // Example: 1023 gives "1023 B" and 1536 gives "1.5 KB"; negative values also take this
        // branch and print in bytes.
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        // Divides until below 1024 or TB is reached, so 2^50 bytes gives "1024.0 TB"; unit is at
        // least 0 because bytes is 1024 or more here.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps '.' as the decimal point on any device; rounding can show 1048575 bytes
        // as "1024.0 KB".
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    public static String formatTotalSize(List<MediaItem> items) {
        long total = 0;
        // Example: 1000, 200 and 24 bytes sum to 1224, shown as "1.2 KB"; an empty list gives "0
        // B".
        for (MediaItem item : items) total += (long) item.getFileSize();
        return formatSize(total);
    }

    /**
     * Escapes text for a single- or double-quoted JavaScript string literal.
     */
    public static String encode(String text) {
        // Null becomes an empty string, so callers can splice the result into script text
        // unchecked.
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // '<' becomes a hex unicode escape so a closing script tag in the text cannot end
                // an enclosing HTML script block.
                case '<': sb.append("\\u003C"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
