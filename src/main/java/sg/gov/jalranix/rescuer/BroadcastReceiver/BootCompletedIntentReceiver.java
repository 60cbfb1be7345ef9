/*
 * Restarts location updates after the device finishes booting. On the BOOT_COMPLETED action it
 * waits 5000 ms on a Handler, then asks the application's location services object to request
 * updates, if that object exists.
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.common.Logger;

import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class BootCompletedIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This line runs for every broadcast, before the action is checked.
        Logger.logError("BootCompletedIntentReceiver ApplicationReboot kampret");
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            Logger.logError("BootCompletedIntentReceiver ApplicationReboot");
            // The no-argument Handler binds to the calling thread's looper, and onReceive runs on
            // the main thread, so the delayed runnable runs there.
            final Handler  handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A null result from getLocationServices() skips the request.
                    if(RescuerApplication.getInstance().getLocationServices()!=null) {
                        RescuerApplication.getInstance().getLocationServices().requestLocationUpdates();
                    }
                }
            }, 5000);
        }
    }
}
