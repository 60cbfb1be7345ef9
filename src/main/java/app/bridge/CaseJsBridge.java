/*
 * Receives calls from page JavaScript and turns them into actions on the hosting screen;
 * FullscreenCaseDetailsFragment registers it under the name Android. Most methods cast the stored
 * context to FullscreenCaseDetailsActivity and call into it or its case fragment, while
 * onMapLoaded expects a FullscreenAlertActivity, so each call works only with the matching
 * activity as context. Methods marked @JavascriptInterface run on a background thread of the
 * WebView, not on the UI thread.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import app.util.EncryptedPrefs;

import sg.gov.jalranix.RescuerApp.Cases.FullscreenCaseDetailsActivity;
import sg.gov.jalranix.RescuerApp.EGuide.EGuideActivity;
import sg.gov.jalranix.RescuerApp.RescuerApplication;
import sg.gov.jalranix.rescuer.Alert.FullscreenAlertActivity;

public class CaseJsBridge {
    /**
     * Cast to an activity type by most methods; any other context type fails with
     * ClassCastException there.
     */
    Context context;

    /**
     * Filled in by showArriveAlert before it writes the status.
     */
    SharedPreferences prefs;

    public CaseJsBridge(Context context, MapListener mapListener) {
        this.context = context;
    }

    public interface MapListener {
    }

    /**
     * Needs a FullscreenAlertActivity context, unlike the other methods.
     */
    @JavascriptInterface
    public void onMapLoaded() {
        ((FullscreenAlertActivity) context).onMapLoaded();
    }

    @JavascriptInterface
    public void notifyMapLoaded() {
        // With no case fragment the map-loaded call is dropped.
        if (((FullscreenCaseDetailsActivity) context).caseFragment != null) {
            ((FullscreenCaseDetailsActivity) context).caseFragment.initMap();
        }

    }

    @JavascriptInterface
    public void showToast(String toastMsg) {
        Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void stayFullScreenCaseDetails() {
        // Only resets the shared case state; the activity stays open.
        RescuerApplication.getInstance().getCaseState().reset();
    }

    @JavascriptInterface
    public void closeFullScreenCaseDetails() {
        FullscreenCaseDetailsActivity fullscreenCaseDetailsActivity = ((FullscreenCaseDetailsActivity) context);
        // The loading marker is removed before openPollAndFinish runs.
        fullscreenCaseDetailsActivity.prefs.edit().remove("appWasLoading").apply();
        fullscreenCaseDetailsActivity.openPollAndFinish();
    }

    /**
     * The argument order differs from openExtinguishScreen, which takes the case id first.
     */
    @JavascriptInterface
    public void fireTakePhoto(String resourceUsedId, String caseId, String resourceUsedOthers) {
        ((FullscreenCaseDetailsActivity) context).openExtinguishScreen(caseId, resourceUsedId, resourceUsedOthers);
    }

    @JavascriptInterface
    public void fireTakePhotoVideo(String caseId) {
        ((FullscreenCaseDetailsActivity) context).openTakePictureVideo(caseId);
    }

    @JavascriptInterface
    public void notifyCaseUpdates(String message) {
        // A dialog when the activity is in the foreground, otherwise a system notification.
        // Skipped when the activity has no case fragment.
        if (((FullscreenCaseDetailsActivity) context).caseFragment == null) {
            return;
        }
        // The activity's inForeground flag picks between dialog and notification.
        if (((FullscreenCaseDetailsActivity) context).inForeground) {
            ((FullscreenCaseDetailsActivity) context).caseFragment.showCaseUpdateDialog(message);
        } else {
            ((FullscreenCaseDetailsActivity) context).caseFragment.showCaseUpdateNotification(message);
        }
    }

    @JavascriptInterface
    public void callEmergency(String caseId) {
        ((FullscreenCaseDetailsActivity) context).confirmCallEmergency(caseId);
    }

    /**
     * The bounds JSON from the page is passed on unchanged.
     */
    @JavascriptInterface
    public void requestLampData(String boundsJson) {
        ((FullscreenCaseDetailsActivity) context).fetchLamps(boundsJson);
    }

    @JavascriptInterface
    public void getAEDButtonState(boolean aedButtonState) {
        if (((FullscreenCaseDetailsActivity) context).caseFragment != null) {
            ((FullscreenCaseDetailsActivity) context).caseFragment.setShowAED(aedButtonState);
        }
    }

    @JavascriptInterface
    public void doShowEGuides(int caseType) {
        Intent intent = new Intent(context, EGuideActivity.class);
        intent.putExtra("CaseType", caseType);
        // FLAG_ACTIVITY_NEW_TASK lets the start work even when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void refreshPage() {
        ((FullscreenCaseDetailsActivity) context).refreshCaseData();
    }

    @JavascriptInterface
    public void showArriveAlert(int message) {
        // Only 2 sets safety accepted, so the next page finish calls onArrive(). Every value
        // stores status "ARR", marks the case state as arrived and cancels the arrival prompt.
        if (message == 2) {
            ((FullscreenCaseDetailsActivity) context).setSafetyAccepted(true);
        }
        // Preferences are fetched again on each call and kept in the field.
        prefs = EncryptedPrefs.getPreferences(context);
        prefs.edit().putString("rescuerStatus", "ARR").apply();
        RescuerApplication.getInstance().getCaseState().reset();
        RescuerApplication.getInstance().getCaseState().setArrived(true);
        ((FullscreenCaseDetailsActivity) context).caseFragment.cancelAlarm();
    }

    /**
     * Title, message and negative button text go to the activity's dialog unchanged.
     */
    @JavascriptInterface
    public void didShowInformation(String title, String message, String negativeMsg) {
        ((FullscreenCaseDetailsActivity) context).showAlertDialog(title, message, negativeMsg);
    }
}
