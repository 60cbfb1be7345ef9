/*
 * Runs the case page full screen, reusing CaseDetailsFragment's loading and preference fields but
 * installing its own WebView setup with CaseJsBridge, its own offline handling and a direct marker
 * update. Compass headings from SensorTracker, registered under "casedetails" in onCreate and
 * onResume and unregistered in onPause, turn the rescuer marker, and the first heading after each
 * map start or refresh also sets its icon. When a page finishes, flags on the hosting
 * FullscreenCaseDetailsActivity trigger onAccept or onArrive on the page. For cardiac cases a
 * Timer then refreshes AEDs every 30 s until it is replaced, the page goes offline or the fragment
 * stops.
 */
package app.bridge;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.model.Lamp;

import app.common.JsonHelper;

import app.util.ErrorLogger;

import app.sensor.OrientationListener;
import app.sensor.SensorTracker;

import sg.gov.jalranix.RescuerApp.Cases.FullscreenCaseDetailsActivity;

import types.CaseTypes;

public class FullscreenCaseDetailsFragment extends CaseDetailsFragment implements OrientationListener, CaseJsBridge.MapListener {

    private SensorTracker sensorTracker;
    /**
     * A cancelled Timer cannot be scheduled again, so each start makes a new one after cancelling
     * the old, keeping at most one alive.
     */
    private Timer refreshTimer;
    /**
     * Cleared when the map starts or a refresh is requested, so the next heading sends the icon
     * again.
     */
    private boolean markerIconSet = false;
    /**
     * Set after the first setupWebView and never cleared, unlike the parent's flag.
     */
    private boolean webViewSetup = false;

    private void stopRefreshTimer() {
        // Does nothing before the first timer exists; cancelling a cancelled timer has no effect.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    /**
     * Method to refresh aed every 30s
     */
    private void refreshAed() {
        // Called from the timer through runOnUiThread, since loadUrl must run on the UI thread.
        if (webView != null) {
            webView.loadUrl("javascript:updateAED();");
        }
    }

    private void updateMarkerOrientation(float heading) {
        // The heading float is written into the call, for example 90.0 gives
        // updateRescuerMarkerOrientationOnMap(90.0).
        if (webView != null) {
            webView.loadUrl("javascript:updateRescuerMarkerOrientationOnMap(" + heading + ")");
        }
    }

    /**
     * Sets the icon of the rescuer marker in the map.
     */
    private void setMarkerIcon() {
        if (webView != null) {
            // Always passes true to the page.
            webView.loadUrl("javascript:updateRescuerMarkerIcon(" + true + ")");
        }
    }

    /**
     * Hides the parent's private method of the same name; it runs from this class's
     * onPageFinished, already on the UI thread, so it loads directly instead of through runScript.
     */
    private void updateRescuerStatus() {
        if (getStatusUpdatePending()) {
            webView.loadUrl("javascript:updateRescuerStatus();");
            setStatusUpdatePending(false);
        }
    }

    @Override
    public void onPause() {
        // Stops heading updates while paused; onResume registers again.
        sensorTracker.unregister("casedetails");
        super.onPause();
    }

    /**
     * Called when the page calls notifyMapLoaded on CaseJsBridge.
     */
    public void initMap() {
        // Pass the last known location of the rescuer to the map
        float latitude = prefs.getFloat("rescuerLocationLat", 0.0F);
        float longitude = prefs.getFloat("rescuerLocationLong", 0.0F);
        // Zero is the default for a missing value, so a rescuer with no stored location gets no
        // marker; a stored coordinate of exactly 0 is skipped too.
        if (latitude != 0 && longitude != 0) {
            updateRescuerMarker(latitude, longitude);
        }
        // Posted so the AED button update runs after the work already queued on the view.
        webView.post(new Runnable() {
            @Override
            public void run() {
                updateAedButton();
            }
        });
        // Cleared so the next heading sets the icon on the new map, then sensor updates start.
        markerIconSet = false;
        sensorTracker.start();
    }

    @Override
    public void onRefreshRequested() {
        // The reload brings a page without the icon, so the flag is cleared before reloading.
        markerIconSet = false;
        super.onRefreshRequested();
    }

    @Override
    public void onResume() {
        // Registered before super.onResume, which reloads the page through initAndLoad.
        sensorTracker.register("casedetails", this);
        super.onResume();
    }

    @Override
    public void onStop() {
        // Cancelled so no AED refresh is posted while stopped; a later page finish starts a new
        // timer.
        stopRefreshTimer();
        super.onStop();
    }

    /**
     * Unlike the parent, also stops the AED timer while offline.
     */
    @Override
    public boolean showOfflineIfDisconnected() {
        if (!isNetworkConnected()) {
            // Not loaded again while it shows, or its own finish would reload it endlessly.
            if (!"file:///android_asset/networkerrorpage.html".equals(webView.getUrl())) {
                webView.loadUrl("file:///android_asset/networkerrorpage.html");
            }
            stopRefreshTimer();
            return true;
        }
        return false;
    }

    @Override
    public void onOrientationChanged(float heading) {
        // The icon goes out once per map start or refresh; after that each event sends only the
        // heading.
        if (!markerIconSet) {
            setMarkerIcon();
            markerIconSet = true;
        }
        updateMarkerOrientation(heading);
    }

    /**
     * Update rescuer marker in map
     */
    @Override
    public void updateLocation(Location location) {
        // A null location throws here and is logged under this class's name.
        try {
            updateRescuerMarker(location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            ErrorLogger.logException(FullscreenCaseDetailsFragment.class.getSimpleName(), e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorTracker = SensorTracker.getInstance(getActivity());
        // Registered here as well as in onResume, under the same key.
        sensorTracker.register("casedetails", this);
        handler = new Handler();
    }

    @Override
    public void updateRescuerMarker(final double lat, final double lng) {
        // Skips the update while getActivity() is null or finishing.
        if (webView != null && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.loadUrl("javascript:updateRescuerMarkerOnMap(" + lat + "," + lng + ")");
                    } catch (Exception e) {
                        ErrorLogger.logException(FullscreenCaseDetailsFragment.class.getSimpleName(), e);
                    }
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setupWebView() {
        // Because this flag is never cleared, the settings, bridge and client are applied only on
        // this fragment's first call.
        if (!webViewSetup) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // Registers CaseJsBridge as window.Android with this fragment as map listener; most
            // bridge calls need the activity to be a FullscreenCaseDetailsActivity.
            webView.addJavascriptInterface(new CaseJsBridge(getActivity(), this), "Android");
            webView.setWebChromeClient(new WebChromeClient());

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Clears the load guard and queued callbacks first; every step after the null
                    // check casts getActivity(), so with no activity only the timer is stopped.
                    loadingInProgress = false;
                    handler.removeCallbacksAndMessages(null);
                    if (getActivity() == null) {
                        stopRefreshTimer();
                        return;
                    }
                    // The accept flag is cleared once onAccept is sent, so it acts on one finished
                    // page only.
                    if (((FullscreenCaseDetailsActivity) getActivity()).getShowAcceptSafety()) {
                        if (webView != null) {
                            webView.loadUrl("javascript:onAccept()");
                        }
                        ((FullscreenCaseDetailsActivity) getActivity()).setShowAcceptSafety(false);
                        // Just accepted: the arrival prompt follows unless arrival is recorded first.
                        scheduleAlarm();
                    }
                    // Set by CaseJsBridge.showArriveAlert(2) and cleared once onArrive is sent.
                    if (((FullscreenCaseDetailsActivity) getActivity()).getSafetyAccepted()) {
                        if (webView != null) {
                            webView.loadUrl("javascript:onArrive()");
                        }
                        ((FullscreenCaseDetailsActivity) getActivity()).setSafetyAccepted(false);
                    }
                    ((FullscreenCaseDetailsActivity) getActivity()).showRefreshSpinner(false);
                    updateRescuerStatus();
                    // The offline check runs again here and stops the timer when there is no
                    // network.
                    if (!showOfflineIfDisconnected() && prefs != null) {
                        // Only cardiac cases refresh AEDs, and only online. The old timer is
                        // stopped first, so at most one runs.
                        if (prefs.getInt("caseType", -1) == CaseTypes.CaseType.CARDIAC.getValue()) {
                            stopRefreshTimer();
                            refreshTimer = new Timer();
                            // The first run comes 30 s after scheduling, then every 30 s;
                            // TimerTask runs on the timer's own thread, so the refresh is handed
                            // to the UI thread and skipped once the activity is gone or finishing.
                            refreshTimer.schedule(new TimerTask() {
                                private void runRefresh() {
                                    refreshAed();
                                }

                                @Override
                                public void run() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        getActivity().runOnUiThread(() -> runRefresh());
                                    }
                                }
                            }, 30000L, 30000L);
                        }
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Clears the load guard as a finish does, so a later load can start; the timer
                    // is stopped only if the check below finds no network.
                    loadingInProgress = false;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    // With no host there is no spinner to hide.
                    if (getActivity() != null) {
                        ((FullscreenCaseDetailsActivity) getActivity()).showRefreshSpinner(false);
                    }
                    showOfflineIfDisconnected();
                }
            });
        }
        webViewSetup = true;
    }

    @Override
    public void updateLampMarkers(List<Lamp> lamps) {
        //to update Lamp accordingly
        if (webView != null) {
            // The lamps become a JSON array inserted as a JS literal; evaluateJavascript is used
            // from API 19 with its result ignored, loadUrl before that.
            String gpsData = JsonHelper.getInstance().toJson(lamps);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:updateLampMarkerLayer(" + gpsData + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            } else {
                webView.loadUrl("javascript:updateLampMarkerLayer(" + gpsData + ")");
            }
        }
    }

}
