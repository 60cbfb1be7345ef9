/*
 * Shows the rescuer dashboard in a WebView and keeps its map marker in step with the device
 * location. onCreate reads the rescuer ID, creates the Handler and starts a SyncDataTask with this
 * fragment as listener. onCreateView inflates the view, configures the WebView once and loads the
 * page. loadDashboard either shows a bundled offline page when there is no network or hands the
 * WebView, Handler and path to TokenUrlLoader. When a page finishes, the client stops the spinner,
 * checks the network again and calls page JavaScript to set up the center button and place the
 * marker.
 */
package dashboard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import app.bridge.JsBridge;
import app.model.Announcement;
import app.navigation.PageFragment;
import app.rescuer.tasks.SyncDataTask;
import app.util.AppPrefs;
import app.util.EncryptedPrefs;
import app.util.TokenUrlLoader;

import java.text.MessageFormat;
import java.util.Locale;

import app.listeners.RefreshListener;

import sg.gov.jalranix.RescuerApp.R;

public class DashboardFragment extends PageFragment implements RefreshListener {
    View rootView;
    private WebView webView;
    private String rescuerId;
    /**
     * The path ends with rescuerid= and no value. This path and rescuerId are both passed to
     * TokenUrlLoader.
     */
    private String dashboardPath = "/mobile/dashboardv3?rescuerid=";
    private Handler handler;
    /**
     * Last known position. It stays null until updateLocation or the saved location restored in
     * onResume fills it.
     */
    private Location location;
    private ConnectivityManager connectivityManager;
    private SharedPreferences prefs;
    /**
     * Static, so getNotificationDialog can reach the most recently built dialog without a fragment
     * instance.
     */
    private static AlertDialog notificationDialog;
    /**
     * Guards configureWebView so settings, the bridge and the clients are applied once per
     * WebView.
     */
    private boolean webViewInitialized = false;


    public static AlertDialog getNotificationDialog() {
        return notificationDialog;
    }

    private boolean isNetworkConnected() {
        // Returns false when the service is missing or there is no active network, which makes
        // callers choose the offline page.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        webView = rootView.findViewById(R.id.wv_dashboard);
        // A new view brings a new WebView that configureWebView has not set up yet.
        webViewInitialized = false;
    }

    private void updateRescuerMarker() {
        if (location != null && webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // evaluateJavascript exists only from KitKat on, so older devices get no marker
                // update. The result is ignored. Example: latitude 12.5 and longitude 45.25
                // produce updateRescuerMarkerOnMap(12.5,45.25).
                webView.evaluateJavascript("javascript:updateRescuerMarkerOnMap(" + location.getLatitude() + "," +
                        location.getLongitude() + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });

            }
        }
    }

    private void setupCenterButton() {
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:setupCenterButton()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });

            }
        }
    }

    private void stopLoadingTimeout() {
        if (handler != null) {
            // Removes every pending message on this handler, which is the same one given to
            // TokenUrlLoader, and then stops the refresh spinner.
            handler.removeCallbacksAndMessages(null);
        }

        if (navigation != null) {
            navigation.setRefreshSpinning(false);
        }
    }

    private void showConnectionError(int errorCode) {
        // Only host lookup failures show a toast. Other errors lead only to the offline-page
        // check.
        if (getActivity() != null && errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            Toast.makeText(getActivity(), "Unable to connect to server.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRefreshRequested() {
        // Starts a data sync and reloads the page side by side. Neither step waits for the other.
        new SyncDataTask(this).execute();
        loadDashboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved latitude of exactly 0.0f counts as no saved location, so the marker then waits
        // for updateLocation.
        if (location == null && AppPrefs.getInstance().getLastLocationLat() != 0.0f) {
            location = new Location("location");
            location.setLatitude(AppPrefs.getInstance().getLastLocationLat());
            location.setLongitude(AppPrefs.getInstance().getLastLocationLong());
        }

        loadDashboard();
    }

    @Override
    public void onSecondaryTabSelected() {
        loadDashboard();
    }

    @Override
    public void onBellClicked() {
        super.onBellClicked();
        showNotificationDialog();
    }

    public boolean loadOfflinePageIfNoNetwork() {
        // Returns true when offline, after making sure the offline asset page is showing, and
        // callers stop there. The page client calls it again, so a connection lost during a load
        // still ends on the offline page.
        if (!isNetworkConnected()) {
            // Already on the offline page: its own onPageFinished must not load it again.
            if (!"file:///android_asset/networkerrorpage.html".equals(webView.getUrl())) {
                webView.loadUrl("file:///android_asset/networkerrorpage.html");
            }
            return true;
        }
        return false;
    }

    public void loadDashboard() {
        if (loadOfflinePageIfNoNetwork()) return;
        // A null webView means no view has been created yet, so the load is skipped until
        // onCreateView.
        if (webView != null) {
            new TokenUrlLoader(getActivity(), navigation, handler, webView, rescuerId, dashboardPath).execute();
        }
    }

    public void updateLocation(Location location) {
        // The fix is stored even if the page is not ready yet. onPageFinished applies it again
        // through updateRescuerMarker.
        this.location = location;
        updateRescuerMarker();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView() {
        if (!webViewInitialized) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets a secure page load some insecure content. This mode exists only from
                // Lollipop on.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Page scripts reach JsBridge under the name Android.
            webView.addJavascriptInterface(new JsBridge(getActivity()), "Android");
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Stops any page whose title mentions error in any letter case. Locale.US
                    // keeps the lowercasing independent of the device language.
                    if (title.toLowerCase(Locale.US).contains("error")) {
                        view.stopLoading();
                    }
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The spinner is turned off first, then the network is checked, then the page
                    // scripts run, since they need the loaded page.
                    stopLoadingTimeout();
                    loadOfflinePageIfNoNetwork();
                    setupCenterButton();
                    updateRescuerMarker();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    stopLoadingTimeout();
                    loadOfflinePageIfNoNetwork();
                    showConnectionError(errorCode);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every URL is consumed, so the WebView never navigates away by itself. URLs
                    // containing js2ios are dropped here, and all others open in an external app
                    // through ACTION_VIEW.
                    if (!url.contains("js2ios")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                    return true;
                }
            });
        }

        webViewInitialized = true;
    }

    @Override
    public void onRefreshed() {
        refreshNavigation();
    }

    public void showNotificationDialog() {
        // Skipped when the fragment is detached or the activity is finishing, since building the
        // dialog needs a live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Announcement activeAnnouncement = AppPrefs.getInstance().getActiveAnnouncement();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_custom_notification, null);
        TextView textViewBack = dialogView.findViewById(R.id.textViewBack);
        TextView textViewTitle = dialogView.findViewById(R.id.textViewTitle);
        TextView textViewContent = dialogView.findViewById(R.id.textViewContent);
        TextView textViewTime = dialogView.findViewById(R.id.textViewTime);

        if (activeAnnouncement != null) {
            // Marks the announcement as read by storing its ID joined directly to its modified
            // time, so a later edit gives a different stored value.
            AppPrefs.getInstance().setLastReadAnnouncementData(MessageFormat.format("{0}{1}", activeAnnouncement.getId(), activeAnnouncement.getModifiedOn()));
            textViewTitle.setText(activeAnnouncement.getTitle());
            textViewContent.setText(activeAnnouncement.getContent());
            textViewTime.setText("");

            Linkify.addLinks(textViewContent, Linkify.ALL);
        } else {
            textViewTitle.setText("No notifications currently.");
            textViewContent.setText("");
            textViewTime.setText("");
        }


        textViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the static field, which already holds the dialog built below by the time a
                // click can happen.
                notificationDialog.dismiss();
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(dialogView);
        notificationDialog = builder.create();
        notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (notificationDialog != null && notificationDialog.getWindow() != null) {
            notificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Not cancelable, so the back text is the only way to close the dialog.
            notificationDialog.setCancelable(false);
            notificationDialog.show();
        }

        refreshNavigation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = EncryptedPrefs.getPreferences(getActivity());
        if (rescuerId == null) {
            // The rescuer ID comes from the encrypted prefs key id2, with -1 when the key is
            // absent. An ID that is already set is kept.
            rescuerId = prefs.getString("id2", "-1");
        }

        handler = new Handler();
        // Runs an initial sync on creation and registers this fragment as the listener that
        // SyncDataTask holds statically.
        new SyncDataTask(this).execute();
        SyncDataTask.setListener(this);
    }

    @Override
    public void onPageClosed() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater, container);
        // Must run after initViews, which supplies the WebView and resets the flag. It must also
        // run before loadDashboard, so the first page load already has the clients and the bridge.
        configureWebView();
        loadDashboard();
        return rootView;
    }
}
