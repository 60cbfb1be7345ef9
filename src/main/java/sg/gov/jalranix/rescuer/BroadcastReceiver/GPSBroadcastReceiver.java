/*
 * Reports changes of the device's location providers to the server. On PROVIDERS_CHANGED it maps
 * the GPS and network provider states to a LocationSource name and compares that with "gpsStatus"
 * in encrypted preferences. On a change it stores the new value and, if the responder API has a
 * registered token, starts StatusUploadTask. The task skips the upload when the stored status no
 * longer matches the one it was started for; otherwise it posts the status, platform "A" and the
 * registration id.
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;

import app.api.ResponderApi;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.ApiException;
import app.util.UpdateRequiredException;

public class GPSBroadcastReceiver extends BroadcastReceiver {

    private ResponderApi reporter;
    private Context context;

    /**
     * Static, so the last computed state is shared by all receiver instances. It is overwritten on
     * every providers-changed broadcast.
     */
    private static String gpsProviderState;
    /**
     * The status this instance asked to send, checked by StatusUploadTask.onPreExecute.
     */
    private String pendingStatus;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        System.out.println("GPS Changes myResponder");

        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The checks run in this order, so both providers on beats either alone. For example,
            // GPS on and network off gives GPS, and both off gives OFF.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                gpsProviderState = LocationSource.GPS_AND_NETWORK.toString();
            } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                gpsProviderState = LocationSource.GPS.toString();
            } else if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                gpsProviderState = LocationSource.NETWORK.toString();
            } else {
                gpsProviderState = LocationSource.OFF.toString();
            }

            SharedPreferences preferences = EncryptedPrefs.getPreferences(context);
            String previousGPSState = preferences.getString("gpsStatus", "");
            // An unchanged state sends nothing, so repeated broadcasts for the same state cause at
            // most one upload. With nothing stored yet, the state is compared with the empty
            // default.
            if (!gpsProviderState.equals(previousGPSState)) {
                preferences.edit().putString("gpsStatus", gpsProviderState).apply();

                reporter = new ResponderApi(context);
                if (reporter.hasRegisteredToken()) {
                    sendGpsStatus(gpsProviderState);
                }
            }

        }
    }

    private void sendGpsStatus(String status) {
        SharedPreferences prefs = EncryptedPrefs.getPreferences(context);
        // Empty when no registration id is stored; the empty value is still sent as the Device
        // field.
        String registrationId = prefs.getString("registration_id", "");

        pendingStatus = status;
        // execute runs onPreExecute on this thread before doInBackground starts.
        new StatusUploadTask().execute(status, "A", registrationId);
    }

    private class StatusUploadTask extends AsyncTask<String, String, Void> {
        /**
         * Set to false by onPreExecute, which skips the whole upload.
         */
        private boolean shouldSend = true;

        @Override
        protected Void doInBackground(String... strings) {
            if (!shouldSend) return null;

            JSONObject data = new JSONObject();
            SharedPreferences preferences = EncryptedPrefs.getPreferences(context);
            // String.equals(null) is false, so the three fields are always added; the rescuer id
            // itself is not put into the payload.
            String rescuerId = preferences.getString("id2", "empty");
            try
            {
                if(!rescuerId.equals(null)) {
                    data.putOpt("GpsStatus", strings[0])
                            .putOpt("Platform", strings[1])
                            .putOpt("Device", strings[2]);
                }
                // A JSONException from putOpt skips this call. Each exception type is logged under
                // the task's name, and no retry follows.
                reporter.updateGpsStatus(data);
            } catch (JSONException e) {
                ErrorLogger.logException(StatusUploadTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(StatusUploadTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(StatusUploadTask.class.getSimpleName(), e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            String gpsStatus = EncryptedPrefs.getPreferences(context).getString("gpsStatus", "");
            // A status stored after this task was created cancels it. For example, a task made for
            // OFF is dropped once "gpsStatus" already holds GPS.
            if (!pendingStatus.equals(gpsStatus)) {
                shouldSend = false;
            }
        }
    }
}
