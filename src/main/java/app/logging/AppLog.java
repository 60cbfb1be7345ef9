/*
 * Wraps the FL file logger's info and error calls under one fixed tag; no instances are made.
 */
package app.logging;

import com.bosphere.filelogger.FL;

/**
 * The app's log lines, under one tag, through the file logger that RescuerApplication sets up, so they
 * also reach the log file that a diagnostic report sends.
 */
public class AppLog {
    private static final String TAG = "RescuerApp";

    private AppLog() {
    }

    public static void info(String text) {
        // String.valueOf turns a null text into "null", so FL always gets a string.
        FL.i(TAG, String.valueOf(text));
    }

    public static void error(String text) {
        FL.e(TAG, String.valueOf(text));
    }
}
