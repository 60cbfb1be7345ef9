/*
 * Limits connectivity checks to five per calendar day, using two values in the encrypted
 * preferences: the time of the last check and that day's count. Callers ask canCheckConnectivity
 * first and call recordConnectivityCheck after each check. The counter resets only when a check is
 * recorded on a new day.
 */
package app.common;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.Date;

import app.util.EncryptedPrefs;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class ConnectivityLimiter {
    private static final ConnectivityLimiter instance = new ConnectivityLimiter();
    
    private SharedPreferences prefs;
    
    private ConnectivityLimiter() {
        prefs = EncryptedPrefs.getPreferences(RescuerApplication.getInstance());
    }
    
    public static ConnectivityLimiter getInstance() {
        return instance;
    }
    
    // Allows at most 5 connectivity checks per day
    public boolean canCheckConnectivity() {
        long lastCheck = prefs.getLong("LAST_CHECK_CONNECTIVITY", 0);
        int todayCount = prefs.getInt("TODAY_CONNECTIVITY_COUNT", 0);
        // A last check on an earlier day makes the stored count stale, so any count passes; a
        // count of 5 today gives false.
        if (DateUtils.isToday(lastCheck)) {
            return todayCount < 5;
        }
        return true;
    }
    
    public void recordConnectivityCheck() {
        // This is read before the overwrite below, so the day test looks at the previous check.
        long lastCheck = prefs.getLong("LAST_CHECK_CONNECTIVITY", 0);
        prefs.edit().putLong("LAST_CHECK_CONNECTIVITY", new Date().getTime()).apply();
        if (DateUtils.isToday(lastCheck)) {
            int todayCount = prefs.getInt("TODAY_CONNECTIVITY_COUNT", 0);
            prefs.edit().putInt("TODAY_CONNECTIVITY_COUNT", todayCount + 1).apply();
        } else {
            prefs.edit().putInt("TODAY_CONNECTIVITY_COUNT", 1).apply();
        }
    }
    
}
