/*
 * Static logging front end over one shared LogPrinter. Each level method asks the printer whether
 * that level is loggable. The call is silently dropped when that level is disabled or when the tag
 * or message is null.
 */
package logging;

import android.util.Log;

public class SdkLogger {
    private static LogPrinter delegate = new LogPrinter();

    public static void debug(String tag, String msg) {
        if (isDebugEnabled() && tag != null && msg != null) {
            SdkLogger.delegate.log(Log.DEBUG, tag, msg);
        }
    }

    /**
     * Formats only after the level check, so disabled logging skips String.format entirely. A
     * format string that does not match its arguments throws from String.format.
     */
    public static void infoFormatted(String tag, String messageFormat,
                                     Object... msgArgs) {
        if (isInfoEnabled() && tag != null && messageFormat != null) {
            String msg = String.format(messageFormat, msgArgs);
            delegate.log(Log.INFO, tag, msg);
        }
    }

    private static boolean isDebugEnabled() {
        return delegate.isLoggable(Log.DEBUG);
    }

    public static void info(String tag, String msg) {
        if (isInfoEnabled() && tag != null && msg != null) {
            delegate.log(Log.INFO, tag, msg);
        }
    }

    private static boolean isInfoEnabled() {
        return delegate.isLoggable(Log.INFO);
    }

    public static void warn(String tag, String msg) {
        if (isWarnEnabled() && tag != null && msg != null) {
            delegate.log(Log.WARN, tag, msg);
        }
    }

    private static boolean isWarnEnabled() {
        return delegate.isLoggable(Log.WARN);
    }

    public static void error(String tag, String msg) {
        if (isErrorEnabled() && tag != null && msg != null) {
            delegate.log(Log.ERROR, tag, msg);
        }
    }

    private static boolean isErrorEnabled() {
        return delegate.isLoggable(Log.ERROR);
    }
}
