package app.logging;

import android.util.Log;

/**
 * The app's log lines, under one tag.
 */
public class AppLog {
    private static final String TAG = "RescuerApp";

    private AppLog() {
    }

    public static void info(String text) {
        Log.i(TAG, String.valueOf(text));
    }

    public static void error(String text) {
        Log.e(TAG, String.valueOf(text));
    }
}
