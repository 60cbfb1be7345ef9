/*
 * Compares dotted version strings and limits server-version lookups to roughly once a day by
 * storing the last lookup time in encrypted preferences. Callers test isServerVersionCheckDue,
 * then call markServerVersionChecked once the lookup is done.
 */
package app.common;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.Date;

import app.util.EncryptedPrefs;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class ServerVersionChecker {
    private static final ServerVersionChecker instance = new ServerVersionChecker();
    
    private SharedPreferences prefs;
    
    private ServerVersionChecker() {
        prefs = EncryptedPrefs.getPreferences(RescuerApplication.getInstance());
    }
    
    public static ServerVersionChecker getInstance() {
        return instance;
    }

    // Compares dot-separated numeric versions; returns -1, 0 or 1
    public static int compareVersions(String version, String requiredVersion) {
        // For example, 1.2.10 against 1.2.9 stops at index 2 and compares 10 with 9, giving 1.
        // Each part must parse as an int, or valueOf throws NumberFormatException.
        String[] curVer = version.split("\\.");
        String[] expVer = requiredVersion.split("\\.");
        int i = 0;
        while (i < curVer.length && i < expVer.length && curVer[i].equals(expVer[i])) {
            i++;
        }
        if (i < curVer.length && i < expVer.length) {
            return Integer.signum(Integer.valueOf(curVer[i]).compareTo(Integer.valueOf(expVer[i])));
        }
        // This is reached when one list is a prefix of the other, so 1.2 against 1.2.0 gives -1:
        // the longer one counts as newer.
        return Integer.signum(curVer.length - expVer.length);
    }
    
    public boolean isServerVersionCheckDue() {
        long lastCheck = prefs.getLong("LAST_GET_SERVER_VERSION", 0);
        long now = new Date().getTime();
        // Integer division means 23 hours gives 0. A missing value (0) is always due; a clock set
        // back yields a negative count, so not due.
        long daysElapsed = (now - lastCheck) / DateUtils.DAY_IN_MILLIS;
        return daysElapsed >= 1;
    }
    
    public void markServerVersionChecked() {
        prefs.edit().putLong("LAST_GET_SERVER_VERSION", new Date().getTime()).apply();
    }
    
}
