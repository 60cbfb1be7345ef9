// Stand-in for the file logger com.bosphere.filelogger (not served): how a line and the log
// file's name are formatted.
package com.bosphere.filelogger;

public interface FileFormatter {
    String formatLine(long timeInMillis, String levelName, String tag, String log);

    String formatFileName(long timeInMillis);
}
