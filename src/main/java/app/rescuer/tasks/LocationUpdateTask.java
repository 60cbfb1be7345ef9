/*
 * Sends the user's three favourite-location subscriptions to the server, then shows whether the
 * update took. The payload is kept in a field so onPostExecute can copy it into encrypted
 * preferences on the main thread, but only after the server confirms success. The background
 * result has three states: true, false, or null when the request never finished. The result
 * dialog's OK button closes the screen only when it is a LocationWebActivity.
 */
package app.rescuer.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.api.ResponderApi;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;

import sg.gov.jalranix.RescuerApp.LocationWebActivity;

public class LocationUpdateTask extends AsyncTask<JSONObject, String, Boolean> {

    private WeakReference<Activity> activityRef;
    /**
     * The payload is written in doInBackground and read in onPostExecute, which runs after it; it
     * is the same object the server received.
     */
    JSONObject payload;

    SharedPreferences prefs;


    public LocationUpdateTask(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private void onOkClicked(DialogInterface dialog, int which) {
        finishLocationActivity();
    }

    public void finishLocationActivity() {
        // instanceof is false for a cleared reference, so a collected activity or any other
        // activity type is left open.
        if (activityRef.get() instanceof LocationWebActivity) {
            activityRef.get().finish();
        }
    }

    @Override
    protected Boolean doInBackground(JSONObject... params) {
        payload = params[0];
        try {
            if (this.activityRef != null && this.activityRef.get() != null) {

                ResponderApi responderApi = new ResponderApi(this.activityRef.get());
                JSONObject result = responderApi.updateFavouriteLocation(payload);
                // The server reports success with a Code of "0". A missing Code gives optString's
                // empty string, which parseInt rejects; that exception is caught below and the
                // result becomes null.
                if (Integer.parseInt(result.optString("Code")) == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(LocationUpdateTask.class.getSimpleName(), e);
        }
        // A null result means the activity reference was cleared or an exception was logged.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        try {
            super.onPostExecute(success);
            // Both null and false take the failure branch, so prefs change only after a confirmed
            // success.
            if (success != null && success) {
                prefs = EncryptedPrefs.getPreferences(this.activityRef.get());

                // Each slot is stored separately. Missing names or locations become empty strings,
                // and a status is true only when its StatusN value is exactly 1; for example,
                // Status2 of 2 or an absent Status2 stores false.
                prefs.edit()
                        .putString("GeoLocation1", payload.optString("Location1", ""))
                        .putString("GeoLocation2", payload.optString("Location2", ""))
                        .putString("GeoLocation3", payload.optString("Location3", ""))
                        .putString("GeoLocation1Name", payload.optString("Name1", ""))
                        .putString("GeoLocation2Name", payload.optString("Name2", ""))
                        .putString("GeoLocation3Name", payload.optString("Name3", ""))
                        .putBoolean("GeoLocation1Status", payload.optInt("Status1", 0) == 1)
                        .putBoolean("GeoLocation2Status", payload.optInt("Status2", 0) == 1)
                        .putBoolean("GeoLocation3Status", payload.optInt("Status3", 0) == 1)
                        .apply()
                ;
                showResultDialog("Update Success", "Location subscription is updated successfully.");
            } else {
                showResultDialog("Update Fail", "Location subscription is not updated to the server");
            }
        } catch (Exception e) {
            ErrorLogger.logException(LocationUpdateTask.class.getSimpleName(), e);
        }
    }

    public void showResultDialog(String title, String message) {
        // The dialog is shown only while the activity is alive and not finishing, since a dialog
        // needs a live window to attach to.
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            new AlertDialog.Builder(this.activityRef.get())
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton("OK", (dialog, which) -> {
                        onOkClicked(dialog, which);
                    })
                    .show();


        }
    }
}
