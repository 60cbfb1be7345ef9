/*
 * Detects the first launch and sends an install event to the tracker. The constructor starts
 * InstallCheckTask, whose background step reads or writes a marker in the default
 * SharedPreferences and assigns prefs. onPostExecute then uses prefs on the main thread. The
 * install timestamp is written only in the first-launch branch and cleared in the post step, so
 * finding it on a later launch means an earlier run never reached that step. It is then sent as a
 * backdated install event and cleared.
 */
package tracking;

import com.snowplowanalytics.snowplow.tracker.events.SelfDescribing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.snowplowanalytics.snowplow.tracker.payload.SelfDescribingJson;

import com.snowplowanalytics.snowplow.tracker.utils.Logger;
import com.snowplowanalytics.snowplow.tracker.utils.Util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.snowplowanalytics.snowplow.tracker.Tracker;

public class InstallTracker {
    private static String tag = "c";

    private SharedPreferences prefs;
    private Boolean firstLaunch;

    public InstallTracker(Context ctx) {
        new InstallCheckTask().execute(ctx);
    }

    private void clearInstallTimestamp() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("install_timestamp");
        editor.apply();
    }

    /**
     * Returns the app's version name and version code as an application context. It returns null
     * when the package is not found or has no version name. From Android P the long version code
     * is used, because the int one is deprecated there.
     */
    public static SelfDescribingJson buildApplicationContext(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            String build;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                build = String.valueOf(info.getLongVersionCode());
            } else {
                build = String.valueOf(info.versionCode);
            }

            if (version != null) {
                Map<String, Object> appInfo = new HashMap<String, Object>();
                Util.addToMap("version", version, appInfo);
                Util.addToMap("build", build, appInfo);
                return new SelfDescribingJson("iglu:com.snowplowanalytics.mobile/application/jsonschema/1-0-0", appInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(tag, "Failed to find application context: %s", e.getMessage());
        }

        return null;
    }

    private long getInstallTimestamp() {
        // A value of 0 means no timestamp is pending.
        return prefs.getLong("install_timestamp", 0L);
    }

    private void trackApplicationInstall() {
        SelfDescribingJson eventData = new SelfDescribingJson("iglu:com.snowplowanalytics.mobile/application_install/jsonschema/1-0-0");
        SelfDescribing event = SelfDescribing.builder().eventData(eventData).build();
        Tracker tracker = Tracker.instance();
        tracker.track(event);
    }

    private void trackApplicationUpdate(long installTimestamp) {
        SelfDescribingJson eventData = new SelfDescribingJson("iglu:com.snowplowanalytics.mobile/application_install/jsonschema/1-0-0");
        // Uses the same install schema as trackApplicationInstall, but sets the event time to the
        // stored install time instead of now.
        SelfDescribing event = SelfDescribing.builder().eventData(eventData).timestamp(installTimestamp).build();
        Tracker tracker = Tracker.instance();
        tracker.track(event);
    }

    private class InstallCheckTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context... contexts) {
            // prefs is assigned here, before onPostExecute and the timestamp helpers read it.
            prefs = PreferenceManager.getDefaultSharedPreferences(contexts[0]);
            String installedBefore = prefs.getString("installed_before", null);
            if (installedBefore == null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("installed_before", "YES");
                editor.putLong("install_timestamp", Calendar.getInstance().getTimeInMillis());
                // apply updates the in-memory values at once, so onPostExecute sees both the
                // marker and the timestamp even before the disk write ends.
                editor.apply();
                firstLaunch = true;
            } else {
                firstLaunch = false;
            }

            return firstLaunch;
        }

        @Override
        protected void onPostExecute(Boolean isFirstLaunch) {
            long installTimestamp = getInstallTimestamp();
            // Example: a fresh install writes both values, so this branch sends the install event
            // and clears the timestamp. The next launch finds the marker and no timestamp, so it
            // sends nothing.
            if (isFirstLaunch) {
                trackApplicationInstall();
                if (installTimestamp != 0L) {
                    clearInstallTimestamp();
                }
            } else if (installTimestamp != 0L) {
                trackApplicationUpdate(installTimestamp);
                clearInstallTimestamp();
            }
        }
    }
}
