/*
 * Checks log calls against a minimum level and prefixes each message with the caller's tag before
 * passing it to write under one fixed tag.
 */
package logging;

import android.util.Log;

public class LogPrinter {
    private boolean enabled = false;
    private int minLevel = Log.INFO;

    public void log(int level, String tag, String msg) {
        write(level, "HiAnalyticsSDK", tag + "=> " + msg);
    }

    public void write(int level, String tag, String message) {

    }

    public boolean isLoggable(int level) {
        return enabled && level >= minLevel;
    }
}
