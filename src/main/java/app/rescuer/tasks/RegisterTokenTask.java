/*
 * Registers the rescuer's push token with the server on a background thread. It includes the
 * device's Android ID only when READ_PHONE_STATE is granted. A failed attempt starts a fresh task
 * with the count raised by one, because an AsyncTask instance can run only once. A chain started
 * at 0 therefore makes at most four attempts.
 */
package app.rescuer.tasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;

import app.common.Logger;
import androidx.core.content.ContextCompat;

import org.json.JSONException;

import app.util.ApiException;
import app.util.ErrorLogger;

import sg.gov.jalranix.RescuerApp.RescuerApplication;

import sg.gov.jalranix.rescuer.PushNotification.PushRegistration;

public class RegisterTokenTask extends AsyncTask<String, Void, Boolean> {

    /**
     * retryCount is the number of earlier attempts in this chain; the first task is expected to
     * start at 0.
     */
    private int retryCount;
    private String rescuerId;
    private String platform;
    private String token;

    /**
     * Returns an empty string when the permission is missing, when ANDROID_ID is null, or when the
     * lookup throws a SecurityException or NullPointerException; otherwise it returns the second
     * of two reads.
     */
    public static String getDeviceId(Context context) {
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        String deviceId = "";
        if (permission == PackageManager.PERMISSION_GRANTED) {
            try {
                if (Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID) != null) {
                    deviceId = Settings.Secure.getString(
                            context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (SecurityException | NullPointerException ex) {
            }
        }
        return deviceId;
    }

    public RegisterTokenTask(int retryCount, String rescuerId, String token, String platform) {

        this.retryCount = retryCount;
        this.rescuerId = rescuerId;
        this.token = token;
        this.platform = platform;
    }


    @Override
    protected Boolean doInBackground(String... strings) {
        Logger.logInfo("start RegisterTokenAsync " + retryCount);
        PushRegistration pushRegistration = new PushRegistration(RescuerApplication.getAppContext());

        try {
            return pushRegistration.registerDevice(
                    rescuerId,
                    token,
                    null,
                    getDeviceId(RescuerApplication.getAppContext()),
                    platform
            );

        } catch (JSONException e) {
            ErrorLogger.logException(RegisterTokenTask.class.getSimpleName(), e);
        } catch (ApiException e) {
            ErrorLogger.logException(RegisterTokenTask.class.getSimpleName(), e);
        }

        // Logged JSON and API errors report false, which onPostExecute treats as a failure to
        // retry.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Retry the registration up to three times
        if (!success) {
            // Starting at 0, tasks run with counts 0, 1, 2 and 3; the task at count 3 does not
            // schedule another.
            if (retryCount < 3) {

                new RegisterTokenTask(retryCount + 1, rescuerId, token, platform)
                        .execute(new String[]{rescuerId});
            }
        }
    }
}
