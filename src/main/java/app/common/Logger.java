/*
 * Static info and error shortcuts that keep no state of their own.
 */
package app.common;

import app.logging.AppLog;

public class Logger {
    /**
     * Private so no instances are made; both methods pass straight to AppLog.
     */
    private Logger() {}

    public static void logInfo(String text) {
        AppLog.info(text);
    }

    public static void logError(String text) {
        AppLog.error(text);
    }


}
