/*
 * Shared date patterns for log timestamps and on-screen dates, fixed to English so month names and
 * AM/PM ignore the device locale.
 */
package app.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    public static final SimpleDateFormat logTimestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.ENGLISH);
}
