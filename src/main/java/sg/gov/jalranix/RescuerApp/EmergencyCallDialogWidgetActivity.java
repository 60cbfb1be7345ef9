/*
 * Handles the two buttons of a small untitled dialog. OK reads the rescuer's stored id, mobile
 * number and last coordinates from encrypted preferences, and may open the mobile-entry screen. It
 * then sends a location report on a background thread when that data is usable, and starts the 995
 * call without waiting for the report. Cancel just closes the dialog.
 */
package sg.gov.jalranix.RescuerApp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import base.BaseActivity;

import app.api.ResponderApi;
import app.util.ApiException;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog opened from the home-screen widget. OK reports the stored location when it can, then
 * places a 995 call, or opens the dialer on 995 while the call permission is not granted.
 */
public class EmergencyCallDialogWidgetActivity extends BaseActivity {

    /**
     * Assigned on the OK click and read again inside the report thread to get the rescuer name.
     */
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.emergency_call_dialog_widget_layout);
    }

    public void onDialogCancelButtonClicked(View view) {
        finish();
    }

    public void onDialogOkButtonClicked(View view) {
        // Reporting the rescuer's location
        preferences = EncryptedPrefs.getPreferences(this);
        String rescuerId = preferences.getString("id2", "");
        final String rescuerMobile = preferences.getString("rescuerMobile", "");
        // -9999 marks a missing coordinate; it lies outside the ranges checked below, so a
        // location that was never stored blocks the report.
        final float rescuerLocationLat = preferences.getFloat("rescuerLocationLat", -9999.0f);
        final float rescuerLocationLong = preferences.getFloat("rescuerLocationLong", -9999.0f);
        // The mobile-entry screen opens only when no number is stored and id2 is empty or "-1";
        // the method does not stop here, so the call below still starts at once.
        if(rescuerMobile.isEmpty() && (rescuerId.isEmpty()  || rescuerId.equals("-1"))){
            Intent updateMobileIntent = new Intent(this, EmergencyCallUpdateMobileActivity.class);
            updateMobileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(updateMobileIntent);
        }
        // Reports only with a stored number and coordinates inside the valid latitude and
        // longitude ranges; for example, a default latitude of -9999 fails the -9999 >= -90 test.
        if (!rescuerMobile.isEmpty() && rescuerLocationLat >= -90 && rescuerLocationLat <= 90 && rescuerLocationLong >= -180 && rescuerLocationLong <= 180) {
            final ResponderApi api = new ResponderApi(EmergencyCallDialogWidgetActivity.this);
            final JSONObject input = new JSONObject();
            // The report runs on its own thread, as Android refuses network calls on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        input.putOpt("Name", preferences.getString("rescuerName", ""));
                        input.putOpt("Contact", rescuerMobile);
                        input.putOpt("Latitude", rescuerLocationLat);
                        input.putOpt("Longitude", rescuerLocationLong);

                        // Any failure here is only logged; the call below is started on the UI
                        // thread independently of this report.
                        api.reportBystanderLocation(input);
                    } catch (JSONException e) {
                        ErrorLogger.logException(getClass().getSimpleName(), e);
                    } catch (UpdateRequiredException e) {
                        ErrorLogger.logException(getClass().getSimpleName(), e);
                    } catch (ApiException e) {
                        ErrorLogger.logException(getClass().getSimpleName(), e);
                    }
                }
            }).start();
        }
        //call 995; without the CALL_PHONE grant ACTION_CALL throws, so the dialer takes the number
        Intent callIntent = new Intent(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:995"));
        startActivity(callIntent);
        // Closes the dialog right after handing off the call; the report thread keeps running on
        // its own.
        finish();
    }
}
