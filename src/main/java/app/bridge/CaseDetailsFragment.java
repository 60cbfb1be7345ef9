/*
 * Shows the rescuer's current case in a WebView and talks to the page by loading javascript: URLs
 * into it. onCreateView inflates the layout and reads the rescuer id, case, AED flag and feedback
 * from encrypted preferences. initAndLoad then configures the WebView once, starts a page load
 * through TokenUrlLoader and clears notification 0; onResume and refresh requests run initAndLoad
 * again. loadingInProgress stops loads from overlapping and is cleared only by the WebViewClient's
 * finish and error callbacks. After a page finishes, a pending status, the close advisory,
 * feedback and form data are pushed into it as needed, and the arrival alarm and case-update
 * alerts are raised from here too.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.List;

import app.dispatch.CaseInfo;

import app.model.Lamp;

import app.navigation.NavigationFragment;
import app.navigation.PageFragment;

import app.common.JsonHelper;

import app.util.EncryptedPrefs;
import app.util.DeviceInfo;
import app.util.ErrorLogger;
import app.util.TokenUrlLoader;

import androidx.core.app.NotificationCompat;

import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.Cases.TextInputActivity;
import sg.gov.jalranix.rescuer.Alert.AlertReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses replace setupWebView, showOfflineIfDisconnected and updateRescuerMarker and share the
 * protected fields; handler must exist, as onCreate makes it, before any load starts.
 */
public class CaseDetailsFragment extends PageFragment implements JsBridge.AedListener {
    protected WebView webView;
    protected SharedPreferences prefs;
    private String rescuerId;
    private ConnectivityManager connectivityManager;
    private CaseInfo caseData;
    protected Handler handler;
    /**
     * Boxed, so it stays null until set; getStatusUpdatePending reads null as false.
     */
    private Boolean statusUpdatePending;
    /**
     * Read from preferences when the view is created and when the secondary tab is selected, and
     * written by setShowAED; sent to the page by updateAedButton.
     */
    private Boolean showAED;
    private String feedbackData;
    private String rescuerEmail;
    /**
     * Reaches the page as true only while feedback text is also non-empty; see pushFeedbackToPage.
     */
    private boolean accepted = false;
    View fragmentView;
    private String caseFormData;
    /**
     * Page path handed to TokenUrlLoader together with rescuerId.
     */
    private String caseDetailsPath = "/mobile/casedetails3?rescuerid=";

    /**
     * Set when a load starts and cleared by onPageFinished or onReceivedError; while it is set
     * loadCaseDetails starts nothing, so a load that reports neither blocks later ones.
     */
    protected boolean loadingInProgress = false;
    /**
     * Cleared in initViews for each new WebView and set by setupWebView.
     */
    private boolean webViewConfigured = false;


    @Override
    public void onAedsLoaded(JSONArray jsonArray) {

    }

    @Override
    public void onRefreshRequested() {
        // Runs the whole start-up path, so a refresh also clears notification 0.
        initAndLoad();
    }

    @Override
    public void onSecondaryTabSelected() {
        // Read again so that a value stored by setShowAED since the view was created is used for
        // this load.
        showAED = prefs.getBoolean("showAED", true);
        loadCaseDetails();
    }

    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // Only id 0 is cancelled; the case-update notification from showCaseUpdateNotification
            // uses id 3 and stays.
            nm.cancel(0);
        }
    }

    /**
     * Called from onPageFinished, so the values loadCaseDetails read just before the load reach
     * the new page: feedback goes in with the email, the accepted flag and device info, and form
     * data is sent only when stored.
     */
    private void pushFeedbackToPage() {
        // The flag stays true only when it was set and the feedback text is non-empty, and the
        // result is kept in the field.
        accepted = accepted && !feedbackData.isEmpty();
        if (feedbackData != null) {
            // The email is quoted by jsString, while the feedback goes through ErrorLogger.encode
            // inside single quotes.
            runScript("javascript:updateFeedback('" + ErrorLogger.encode(feedbackData) + "'," + jsString(rescuerEmail) + "," + accepted + ",'" + DeviceInfo.getInfoJson() + "');");
        }
        if (caseFormData != null) {
            runScript("javascript:setCurrentFormData(" + jsString(caseFormData) + ");");
        }
    }

    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and fields must be ready before initAndLoad, which uses webView and prefs.
        initViews(inflater, container);
        initAndLoad();
        return fragmentView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.fragment_case_details, container, false);
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        prefs = EncryptedPrefs.getPreferences(getActivity());
        // An empty string when no id is stored.
        rescuerId = prefs.getString("id2", "");
        // Parsed from the stored case JSON, or from {} when none is stored.
        caseData = new CaseInfo(prefs.getString("currentCase", "{}"));
        showAED = prefs.getBoolean("showAED", true);
        webView = fragmentView.findViewById(R.id.wv_case_details);
        // A new view brings a new WebView that setupWebView has not configured yet.
        webViewConfigured = false;
        feedbackData = prefs.getString("", "");
        rescuerEmail = prefs.getString("rescuerEmail", "");
    }

    private void loadPage(String script) {
        webView.loadUrl(script);
    }

    private void runScript(String url) {
        // Nothing is loaded while getActivity() is null or finishing. The load goes through runOnUiThread
        // because WebView must be touched on the UI thread, and JS bridge callbacks arrive on
        // another thread.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(() -> {
                loadPage(url);
            });
        }
    }

    /**
     * Writes through its own preferences handle; scheduleAlarm and cancelAlarm both reset the flag
     * to false.
     */
    private void saveAlerted(Boolean alerted) {
        SharedPreferences prefs = EncryptedPrefs.getPreferences(getActivity());
        prefs.edit().putBoolean("alerted", alerted).apply();
    }

    private void checkCloseAdvisory() {
        // Read on every page finish, so while the flag is set each newly finished page is told to
        // close the case.
        if (prefs.getBoolean("closeCaseAdvisory", false)) {
            runScript("javascript:closeCase();");
        }
    }

    private void clearPendingCallbacks() {
        // A null token matches everything, so every queued runnable and message on handler is
        // dropped.
        handler.removeCallbacksAndMessages(null);
        NavigationFragment navigation = CaseDetailsFragment.this.navigation;
        if (navigation != null) {
            navigation.setRefreshSpinning(false);
        }
    }

    private void showConnectionError(int errorCode) {
        // Other error codes show no toast.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            Toast.makeText(getActivity(), "Unable to connect to server.", Toast.LENGTH_SHORT).show();
        }
    }

    private void updateRescuerStatus() {
        // Sends the status once: the flag is cleared right after the script is queued, so later
        // page finishes skip it until setStatusUpdatePending(true) is called again.
        if (getStatusUpdatePending()) {
            runScript("javascript:updateRescuerStatus();");
            setStatusUpdatePending(false);
        }
    }

    public Boolean getStatusUpdatePending() {
        // Null, the starting value, counts as false.
        return statusUpdatePending == null ? false : statusUpdatePending;
    }

    protected boolean isNetworkConnected() {
        // No ConnectivityManager and no active network both count as offline.
        return (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected());
    }

    public boolean showOfflineIfDisconnected() {
        // Returns true while offline, so callers stop before loading the case URL. The offline
        // page is not loaded again when already shown, or its own finish would reload it forever.
        if (!isNetworkConnected()) {
            if (!"file:///android_asset/networkerrorpage.html".equals(webView.getUrl())) {
                webView.loadUrl("file:///android_asset/networkerrorpage.html");
            }
            return true;
        }
        return false;
    }

    protected void loadCaseDetails() {
        // Feedback, email and form data are read again before every load so onPageFinished pushes
        // current values; offline, only the error page is shown, and a load already in progress is
        // not restarted.
        feedbackData = prefs.getString("", "");
        rescuerEmail = prefs.getString("rescuerEmail", "");
        caseFormData = prefs.getString("CASE_FEEDBACK_DATA", null);
        if (showOfflineIfDisconnected()) {
            return;
        }
        if (webView != null && !loadingInProgress) {
            loadingInProgress = true;
            // The flag set above is cleared only by the WebViewClient callbacks, not here.
            new TokenUrlLoader(getActivity(), navigation, handler, webView, rescuerId, caseDetailsPath).execute();
        }
    }

    public void updateLocation(Location location) {
        // A null location throws inside the try and is logged rather than passed on, as is any
        // failure while posting the marker update.
        try {
            updateRescuerMarker(location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            ErrorLogger.logException(getClass().getSimpleName(), e);
        }
    }

    public void setShowAED(boolean show) {
        showAED = show;
        // Stored as well, so initViews and onSecondaryTabSelected read it back later.
        prefs.edit().putBoolean("showAED", show).apply();
    }

    public void sendEmail(String subject) {
        // Opens a chooser for a mail intent carrying the given subject, with device details as the
        // body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, DeviceInfo.getDetailedInfo());
        startActivity(Intent.createChooser(intent, "Send email..."));
    }

    /**
     * Moves the rescuer marker in the map.
     */
    public void updateRescuerMarker(final double lat, final double lng) {
        // Nothing is sent while webView is null; coordinates are written in Java double form, so
        // 1.35 and 103.8 give updateRescuerMarkerOnMap(1.35,103.8), and runScript adds its own
        // check that the activity is present and not finishing.
        if (webView != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runScript("javascript:updateRescuerMarkerOnMap(" + lat + "," + lng + ")");
                    } catch (Exception e) {
                        new StringBuilder().append("ERROR:").append(e.toString());
                    }
                }
            });
        }
    }

    protected void updateAedButton() {
        if (webView != null) {
            // The flag becomes a JS boolean literal, for example setAEDButtonStatus(true).
            runScript("javascript:setAEDButtonStatus(" + showAED + ")");
        }
    }

    /**
     * Setting true makes the next page finish call updateRescuerStatus() on the page once.
     */
    public void setStatusUpdatePending(Boolean statusUpdatePending) {
        this.statusUpdatePending = statusUpdatePending;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, on the thread that runs onCreate, so that clearPendingCallbacks and the page
        // loader have a handler to use.
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume runs initAndLoad again, so returning reloads the case page unless a load is
        // already in progress or the device is offline.
        initAndLoad();
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public void initAndLoad() {
        // The WebView gets its client and bridge before loadCaseDetails starts a load, so the
        // finish and error callbacks of that load are handled.
        setupWebView();
        loadCaseDetails();
        cancelNotification();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        // Settings, the bridge and the client are applied once per WebView (initViews clears the
        // flag for a new one). Later calls only mark the WebView as configured.
        if (!webViewConfigured) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Mixed content mode exists from API 21; compatibility mode lets an HTTPS page
                // load some HTTP content.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // Exposes JsBridge to page scripts as window.Android, with this fragment as its
            // listener.
            webView.addJavascriptInterface(new JsBridge(getActivity(), this), "Android");
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    loadingInProgress = false;
                    clearPendingCallbacks();
                    // If the network dropped during the load, the offline page replaces the
                    // result; its own finish then stops here because it is already showing.
                    showOfflineIfDisconnected();
                    updateRescuerStatus();
                    checkCloseAdvisory();
                    pushFeedbackToPage();
                    NavigationFragment navigation = CaseDetailsFragment.this.navigation;
                    if (navigation != null) {
                        navigation.bindCaseHistoryButton(getActivity());
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // The same reset as on finish, so a failed load does not leave
                    // loadingInProgress set; a host-lookup failure also shows a toast.
                    loadingInProgress = false;
                    clearPendingCallbacks();
                    showOfflineIfDisconnected();
                    showConnectionError(errorCode);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // mailto links go to an email app through ACTION_SENDTO instead of the
                    // WebView; the default result lets the WebView load every other URL itself.
                    if (url.startsWith("mailto:")) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            });
        }
        webViewConfigured = true;
    }

    public void openFeedbackInput(String caseQuestion, String typeFeedback) {
        // Starts the text input screen with the question and the feedback type as extras.
        Intent intent = new Intent(getActivity(), TextInputActivity.class);
        intent.putExtra("TypeFeedback", typeFeedback);
        intent.putExtra("caseQuestion", caseQuestion);
        startActivity(intent);
    }


    public void showCaseUpdateDialog(String content) {
        // Shown only while the activity is present and not finishing; the OK button only
        // dismisses.
        if (getActivity() != null && !getActivity().isFinishing()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("New case updates")
                    .setMessage(content)
                    .setNegativeButton("OK", null)
                    .show();
        }
    }

    public void showCaseUpdateNotification(String message) {
        NotificationManager notificationService = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tone picked in Sound, read as AlertPlayer reads it; empty means the default ringtone.
        String tone = prefs.getString("userPrefRingtoneUri", prefs.getString("prefsDefaultUri", ""));
        // Posted under id 3 with maximum priority, auto-cancel and no content intent.
        notificationService.notify(3, new NotificationCompat.Builder(getActivity())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("New case updates")
                .setContentText(message)
                .setSound(tone.equals("") ? RingtoneManager.getActualDefaultRingtoneUri(getActivity(), RingtoneManager.TYPE_RINGTONE) : Uri.parse(tone))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .setContentIntent(null)
                .build());
    }

    @SuppressLint("NewApi")
    public void scheduleAlarm() {

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent alertReceiverIntent = new Intent(getActivity(), AlertReceiver.class);
        alertReceiverIntent.putExtra("caseID", caseData.caseId);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 1, alertReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        long alarmDelayMillis = 30000L;
        // From API 19 set may be deferred, so setExact is used there; older versions deliver set
        // at the given time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmDelayMillis, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmDelayMillis, pendingIntent);
        }
        saveAlerted(false);
    }

    /**
     * Builds an intent with the same receiver and request code as scheduleAlarm so AlarmManager
     * matches and removes that alarm; extras play no part in the match.
     */
    public void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent alertReceiverIntent = new Intent(getActivity(), AlertReceiver.class);
        alertReceiverIntent.putExtra("caseID", caseData.caseId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 1, alertReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.cancel(pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
        saveAlerted(false);
    }

    public void updateLampMarkers(List<Lamp> lamps) {
        if (webView != null) {
            String lampsJson = JsonHelper.getInstance().toJson(lamps);
            // evaluateJavascript exists from API 19, and its result is ignored. lampsJson is a JSON
            // array inserted as a JS literal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:updateLampMarkerLayer(" + lampsJson + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            } else {
                webView.loadUrl("javascript:updateLampMarkerLayer(" + lampsJson + ")");
            }
        }
    }

    /**
     * Removes both stored feedback entries that loadCaseDetails reads, so the next page finish
     * sends no setCurrentFormData call.
     */
    public void clearFeedbackData() {
        prefs.edit().remove("").remove("CASE_FEEDBACK_DATA").apply();
    }

} // end class CaseDetailsFragment
