/*
 * Reacts to the alarm broadcast that MyLocationServices.cancelReminder cancels. It reads the case
 * and rescuer status from encrypted preferences and posts the confirm-arrival notification only
 * when the case is "OPN" and the rescuer is "ACC".
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util.EncryptedPrefs;

import notifications.NotificationHelper;

import sg.gov.jalranix.RescuerApp.R;

public class ArriveReminderReceiver extends BroadcastReceiver {
    /**
     * These fields are overwritten at the start of every onReceive, so no value from an earlier
     * broadcast is used.
     */
    SharedPreferences preferences;
        String rescuerStatus = null;
    String caseStatus = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = EncryptedPrefs.getPreferences(context);
        caseStatus = preferences.getString("caseStatus", null);
        rescuerStatus = preferences.getString("rescuerStatus", null);
        // A missing key leaves the status null, which fails the null check, so no notification is
        // shown.
        if (caseStatus != null && caseStatus.equals("OPN")){
            //reminder
            if (rescuerStatus != null && rescuerStatus.equals("ACC")) {
                // The same id, 1003, is passed on every call made from here.
                NotificationHelper.getInstance().showNotification(
                        context,
                        context.getString(R.string.confirmArrive),
                        context.getString(R.string.tapArrive),
                        context.getString(R.string.channelId_tap_arrive),
                        1003);
            }
        }
    }
}
