// Stand-in for the file logger com.bosphere.filelogger (not served): logs to logcat and appends
// each formatted line to the file named by the formatter in the configured folder; with the
// TOTAL_SIZE policy the file is started afresh once it passes maxTotalSize.
package com.bosphere.filelogger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class FL {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};
    private static volatile FLConfig config;
    private static volatile boolean enabled;

    private FL() {
    }

    public static void init(FLConfig flConfig) {
        config = flConfig;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void i(String tag, String fmt, Object... args) {
        log(FLConst.Level.I, tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        log(FLConst.Level.E, tag, fmt, args);
    }

    private static void log(int level, String tag, String fmt, Object... args) {
        FLConfig current = config;
        if (!enabled || current == null || level < current.minLevel) return;
        if (tag == null) tag = current.defaultTag;
        String message = args.length == 0 ? fmt : String.format(fmt, args);
        Log.println(level == FLConst.Level.E ? Log.ERROR : Log.INFO, tag, message);
        if (!current.logToFile || current.dir == null || current.formatter == null) return;
        long now = System.currentTimeMillis();
        synchronized (FL.class) {
            File file = new File(current.dir, current.formatter.formatFileName(now));
            boolean append = !(current.retentionPolicy == FLConst.RetentionPolicy.TOTAL_SIZE
                    && current.maxTotalSize > 0 && file.length() > current.maxTotalSize);
            try {
                current.dir.mkdirs();
                try (FileWriter writer = new FileWriter(file, append)) {
                    writer.write(current.formatter.formatLine(now, LEVELS[level], tag, message));
                    writer.write('\n');
                }
            } catch (IOException e) {
                Log.w("FL", "log file not written: " + e.getMessage());
            }
        }
    }
}
