/*
 * Preference helpers for the location code. They keep a flag in default shared preferences for
 * whether location updates are being requested, and return the fixed app name used as the
 * notification title.
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

import android.content.Context;
import android.preference.PreferenceManager;

class LocationPrefs {

    static boolean isRequestingLocationUpdates(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("requesting_locaction_updates", false);
    }
    /**
     * A null context is ignored, so the stored flag keeps its old value.
     */
    static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {

        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean("requesting_locaction_updates", requestingLocationUpdates)
                    .apply();
        }
    }

    static String getAppName(Context context) {
        return "myResponder";

    }

}
