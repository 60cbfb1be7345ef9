/*
 * Lets JavaScript in a WebView drive native screens. Each @JavascriptInterface method casts the
 * held Context to the activity that hosts the page (MainActivity, TermsOfUse, LoginRescuer,
 * LocationWebActivity, FullscreenCaseDetailsActivity or FullscreenAlertActivity) and forwards the
 * call to that activity or to one of its fragments. A few calls instead save page values into
 * EncryptedPrefs. The tutorial and re-accept calls start background tasks whose results reach the
 * screens later. Because one bridge serves several screens, each method only works when its page
 * is loaded in the activity it casts to; any other host makes the cast throw ClassCastException.
 */
package app.bridge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.dispatch.CaseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AndroidIdCipher;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;

import sg.gov.jalranix.RescuerApp.Cases.FullscreenCaseDetailsActivity;
import sg.gov.jalranix.RescuerApp.LocationWebActivity;
import sg.gov.jalranix.RescuerApp.Login.TermsOfUse;
import sg.gov.jalranix.RescuerApp.LoginRescuer;
import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.rescuer.Alert.FullscreenAlertActivity;
import sg.gov.jalranix.rescuer.TokenManager.ERTokenFetcher;

import app.rescuer.tasks.VerifyTokenTask;
import app.common.PlayServicesUtils;
import app.api.ResponderApi;

public class JsBridge {
    /**
     * The hosting screen. Its concrete type decides which bridge methods can be called without a
     * failed cast.
     */
    Context context;
    /**
     * Set only by the two-argument constructor. onRetrieveAeds calls it with no null check, so
     * only bridges built with a listener should receive that call.
     */
    AedListener aedListener;

    public JsBridge(final Context context) {
        this.context = context;
    }

    /*
     * Will post an email feedback
     */
    @JavascriptInterface
    public void triggerEmailFeedback(final String message) {
        ((MainActivity)context).runOnUiThread(new Runnable() {
            // JavaScript interface calls arrive off the main thread, so the fragment work is
            // posted to the UI thread.
            @Override
            public void run() {
                // Any exception from sendEmail is logged here and never propagates back to the
                // page.
                try {
                    ((MainActivity)context).caseDetailsFragment.sendEmail(message);
                } catch (Exception e) {
                    ErrorLogger.logException(getClass().getSimpleName(), e);
                }

            }
        });
    }

    /*
     * Will show the TextInputArea, setupType values are feedback|email
     */

    @JavascriptInterface
    public void triggerTextInputArea(String message, String setupType) {
        // Unlike triggerEmailFeedback, this runs straight on the calling thread without posting to
        // the UI thread.
        MainActivity mainActivity = (MainActivity)context;

        // A null setupType throws here, and any value other than "feedback" or "email" does
        // nothing; for example "feedback" opens the input in "TextFeedback" mode.
        if (setupType.equals("feedback")) {
            mainActivity.caseDetailsFragment.openFeedbackInput(message, "TextFeedback");
        }
        else if (setupType.equals("email")) {
            mainActivity.caseDetailsFragment.openFeedbackInput(message, "EmailFeedback");
        }
    }

    @JavascriptInterface
    public void doSaveEmailAddress(final String message) {
        // With no context the email is dropped. Otherwise it overwrites "rescuerEmail", and
        // apply() writes it asynchronously.
        if (context != null) {
            final SharedPreferences encryptedPrefs = EncryptedPrefs.getPreferences(context);
            encryptedPrefs.edit().putString("rescuerEmail", message).apply();
        }
    }

    @JavascriptInterface
    public void clearFeedback() {
        ((MainActivity)context).caseDetailsFragment.clearFeedbackData();
    }

    @JavascriptInterface
    public void callEmergency() {
        ((MainActivity)context).callEmergency995();
    }

    @JavascriptInterface
    public void callZollHotline() {
        ((MainActivity)context).callZollHelpline();
    }

    @JavascriptInterface
    public void doUpdateApp() {
        // Acts only for a live MainActivity host. Even then, the store opens only when Play
        // services are available; otherwise the call does nothing.
        if (context != null && context instanceof MainActivity && !((MainActivity) context).isFinishing()) {
            if (PlayServicesUtils.isPlayServicesAvailable(context)) {
                ((MainActivity) context).openPlayStore();
            }
        }
    }

    @JavascriptInterface
    public void atPageEmail(final boolean isEmailPage) {
        // The app keeps no state for the page's email step.
    }

    @JavascriptInterface
    public void doRegister() {
        // Uses the same host guard as doUpdateApp, so calls from other screens or from a finishing
        // activity are ignored.
        if (context != null && context instanceof MainActivity && !((MainActivity) context).isFinishing()) {
            ((MainActivity) context).openLogin();
        }
    }

    @JavascriptInterface
    public void requestOpenFireFeedback() {
        if (context != null && context instanceof MainActivity && !((MainActivity) context).isFinishing()) {
            ((MainActivity) context).openFireSafetyFeedback(true);
        }
    }

    @JavascriptInterface
    public void requestOpenInternalBrowser(String url, String title) {
        // openLink takes the title before the url, the reverse of this method's parameters.
        if (context != null && context instanceof MainActivity && !((MainActivity) context).isFinishing()) {
            ((MainActivity) context).openLink(title, url);
        }
    }

    @JavascriptInterface
    public void stopAlert() {
        ((MainActivity)context).caseDetailsFragment.cancelAlarm();
    }

    @JavascriptInterface
    public void triggerAlert() {
        ((MainActivity)context).caseDetailsFragment.scheduleAlarm();
    }

    /**
     * Terms page buttons: these two calls assume the bridge is attached to a TermsOfUse screen.
     */
    @JavascriptInterface
    public void triggerCancel() {
        ((TermsOfUse)context).goBack();
    }

    @JavascriptInterface
    public void triggerNext() {
        ((TermsOfUse)context).proceed();
    }

    @JavascriptInterface
    public void fireTakePhoto(String caseId, String title, String tag) {
        ((MainActivity)context).openFireExtinguishActiveBy(caseId, title, tag);
    }

    @JavascriptInterface
    public void fireTakePhotoVideo(final String activityId) {
        ((MainActivity) context).openTakePictureVideo(activityId, false);
    }

    @JavascriptInterface
    public void showDialogEnterMobileNumber(final String title) {
        ((LoginRescuer) context).showEnterMobileNumberDialog(title);
    }

    /**
     * Overloaded by argument count: a JavaScript call with two arguments reaches this version, and
     * one with three reaches the token version below.
     */
    @JavascriptInterface
    public void didRegister(final String rescuerId, final String rescuerMobile) {
        ((LoginRescuer) context).register(rescuerId, rescuerMobile);
    }

    @JavascriptInterface
    public void didRegister(final String rescuerId, final String rescuerMobile, final String rescuerToken) {
        ((LoginRescuer) context).registerWithToken(rescuerId, rescuerMobile, rescuerToken);
    }

    @JavascriptInterface
    public void didShowConfirmation(final String phoneNo) {
        ((LoginRescuer) context).showConfirmation(phoneNo);
    }

    @JavascriptInterface
    public void didShowInformation(final String message, final String title, final String destination) {
        ((MainActivity)context).showSettingsDialog(title, message, destination);
    }

    @JavascriptInterface
    public void didShowTermsCondition() {
        ((LoginRescuer) context).showWebPage("Terms of Use", "file:///android_asset/terms.html");
    }

    @JavascriptInterface
    public void didShowPrivacy() {
        ((LoginRescuer) context).showWebPage("Privacy Policy", "file:///android_asset/privacy.html");
    }

    @JavascriptInterface
    public void didShowErrorRequestOTP(final String errorMsg) {
        ((LoginRescuer) context).showErrorRequestOtp(errorMsg);
    }

    @JavascriptInterface
    public void didShowTutorialPage(String rescuerId, String rescuerMobile, String rescuerToken) {
        // Stores the login result in one editor batch and then asks the server to verify the
        // token. The outcome comes back later through didVerifyToken.
        SharedPreferences.Editor editor = EncryptedPrefs.getPreferences(context).edit();

        // Marks the rescuer as OTP-verified and clears the other login flag. "id1" is the token
        // passed through AndroidIdCipher.decrypt, and "Extra" is the hash of token, ":" and id
        // passed the same way; for example token "t" and id "42" hash the string "t:42".
        editor.putString("id2", rescuerId)
                .putString("rescuerMobile", rescuerMobile)
                .putString("id1", AndroidIdCipher.decrypt(context.getContentResolver(), rescuerToken))
                .putBoolean("PREFS_RESCUER_IS_SINGPASS_LOGIN", false)
                .putBoolean("otpVerified", true)
                .putString("Extra", AndroidIdCipher.decrypt(context.getContentResolver(), ERTokenFetcher.getHashString(rescuerToken + ":" + rescuerId)))
                .apply();

        // The request body carries only the id, e.g. {"rescuerId":"42"}. If the put fails, the
        // failure is logged and the task still runs with an empty object.
        JSONObject postJSON = new JSONObject();
        try {
            postJSON.put("rescuerId", rescuerId);
        } catch (JSONException e) {
            ErrorLogger.logException(JsBridge.class.getSimpleName(), e);
        }

        // The task starts only after the editor batch has been applied.
        new VerifyTokenTask(context).execute(postJSON);
    }

    @JavascriptInterface
    public void didVerifyToken(boolean verified) {
        ((LoginRescuer) context).onTokenVerified(verified);
    }

    @JavascriptInterface
    public void getAEDButtonState(boolean state) {

        // Both host types are null-checked before use, and any other host is ignored.
        if (context instanceof MainActivity) {
            if((((MainActivity)context).caseDetailsFragment != null)) {
                ((MainActivity)context).caseDetailsFragment.setShowAED(state);
            }
        } else if(context instanceof FullscreenCaseDetailsActivity) {
            if((((FullscreenCaseDetailsActivity)context).caseFragment != null)) {
                ((FullscreenCaseDetailsActivity)context).caseFragment.setShowAED(state);
            }
        }
    }

    /*
     * Called when the AED popup is closed
     */

    @JavascriptInterface
    public void onAEDPopupCloseClick() {
        ((MainActivity)context).aedLocationsFragment.closeAedPopup();
    }

    /*
     * Notifies that the map is loaded
     */
    @JavascriptInterface
    public void notifyMapLoaded() {
        // MainActivity forwards the call to its AED fragment, and LocationWebActivity moves on to
        // its permission check. Every other host falls to the last branch and is cast to
        // FullscreenCaseDetailsActivity.
        if (context instanceof MainActivity) {
            if (((MainActivity) context).aedLocationsFragment != null) {
                ((MainActivity) context).aedLocationsFragment.onMapLoaded();
            }
        } else if (context instanceof LocationWebActivity) {
            ((LocationWebActivity) context).checkLocationPermission();
        } else {
            if (((FullscreenCaseDetailsActivity) context).caseFragment != null) {
                ((FullscreenCaseDetailsActivity) context).caseFragment.initMap();
            }
        }
    }

    /*
     * Passes the selected location to the LocationWebActivity
     */
    @JavascriptInterface
    public void updateLocation(String address, String lat, String lon) {
        // Location updates from any other host are ignored.
        if (context instanceof LocationWebActivity) {
            ((LocationWebActivity) context).setLocation(lat, lon, address);
        }
    }

    @JavascriptInterface
    public void requestLampData(String address) {
        ((MainActivity)context).updateLampsFromBounds(address);
    }

    /*
     * Requests the AED data from the native side
     */
    @JavascriptInterface
    public void requestAedData() {
        ((MainActivity)context).updateAedsFromList();
    }

    /*
     * Notifies the alert screen that the map is loaded
     */
    @JavascriptInterface
    public void onMapLoaded(){
        // The main screen has no work to do here. Any other host is taken to be the alert screen.
        if (context instanceof MainActivity) {
            return;
        }
        //below will only be activated for the case details alert
        ((FullscreenAlertActivity)context).onMapLoaded();

    }
    /*
     * Forwards a set of case updates to the main screen
     */
    @JavascriptInterface
    public void notifyCaseUpdates(String updates) {
        // A foreground screen shows the updates in a dialog; otherwise they are raised as a
        // notification.
        if ((((MainActivity) context).isForeground)) {
            (((MainActivity) context).caseDetailsFragment).showCaseUpdateDialog(updates);
        }       else
                (((MainActivity) context).caseDetailsFragment).showCaseUpdateNotification(updates);
    }

    @JavascriptInterface
    public void setCurrentFormData(String data) {
        // The raw form string replaces any earlier "CASE_FEEDBACK_DATA" value on every call.
        EncryptedPrefs.getPreferences(context).edit().putString("CASE_FEEDBACK_DATA", data).apply();

    }

    @JavascriptInterface
    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the AED list after onRetrieveAeds has parsed the page's JSON.
     */
    public interface AedListener {
        void onAedsLoaded(JSONArray aeds);
    }

    @JavascriptInterface
    public void onRetrieveAeds(final String aedsJson) {
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing runs on the UI thread. Malformed JSON is logged, and the listener is
                    // then not called.
                    aedListener.onAedsLoaded(new JSONArray(aedsJson));
                } catch (JSONException e) {
                    ErrorLogger.logException(getClass().getSimpleName(), e);
                }
            }
        });
    }

    /**
     * Builds a bridge for screens that also need AED results; only this constructor sets the
     * listener.
     */
    public JsBridge(Context context, AedListener listener) {
        this.context = context;
        this.aedListener = listener;
    }

    /*
     * Request the native to re-accept case and redirect to details activity
     */

    @JavascriptInterface
    public void onReacceptCase(String caseObj) {
        // params[0] is the case JSON and params[1] is the status sent to the server.
        new RescuerStatusTask().execute(caseObj, "Accept");
    }

    /**
     * Sends a rescuer status update in the background. The sequence is: onPreExecute shows a
     * progress dialog, doInBackground calls the API, and onPostExecute dismisses the dialog and,
     * on success, opens the case details screen.
     */
    private class RescuerStatusTask extends AsyncTask<String, Boolean, Boolean> {
        CaseInfo caseRecord;
        ProgressDialog progressDialog;
        @Override
        protected Boolean doInBackground(String... params) {
            // The result means failure: true is returned when the API call throws.
            boolean error = false;
            caseRecord = new CaseInfo(params[0]);
            try {
                // caseId is parsed as a long, e.g. "1024" becomes 1024L. A non-numeric id throws
                // inside the try and is reported as a failure, like a failed request.
                new ResponderApi(context).updateRescuerStatus(new JSONObject().putOpt("caseId", Long.parseLong(caseRecord.caseId)).putOpt("rescuerStatus", params[1]));
            } catch (Exception e) {
                error = true;
            }

            return error;
        }

        @Override
        protected void onPostExecute(Boolean failed) {
            // onPreExecute always creates the dialog first, so it is non-null here.
            progressDialog.dismiss();

            if (!failed) {
                try {
                    SharedPreferences encryptedPrefs = EncryptedPrefs.getPreferences(context);
                    // The case is saved as "currentCase" before the details screen starts, so that
                    // screen can read it.
                    encryptedPrefs.edit().putString("currentCase", caseRecord.toJson()).apply();
                    Intent detailsIntent = new Intent(context, FullscreenCaseDetailsActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing task stack, which
                    // makes the details screen the only one left. NEW_TASK also lets a
                    // non-activity context start it.
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(detailsIntent);
                } catch (Exception ignored) { }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Updating rescuer status");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

}
