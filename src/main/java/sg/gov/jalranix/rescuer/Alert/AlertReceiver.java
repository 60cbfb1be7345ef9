/*
 * Turns a broadcast into an alert: records alerted in the encrypted preferences and opens
 * AlertActivity with the broadcast's extras.
 */
package sg.gov.jalranix.rescuer.Alert;

import android.content.Context;
import android.content.Intent;

import android.content.BroadcastReceiver;

import app.util.EncryptedPrefs;

public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Launch the alert activity on the device
        Intent alertIntent = new Intent(context,AlertActivity.class);
        // Needed because a receiver's context is not an activity; SINGLE_TOP reuses an
        // AlertActivity already on top.
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alertIntent.putExtras(intent.getExtras());
        EncryptedPrefs.getPreferences(context).edit().putBoolean("alerted", true).apply();
        context.startActivity(alertIntent);

    }

}
