/*
 * Presents an incoming case as a full-screen alert showing the case type, the address, the
 * rescuer's distance to the case and a static map in a WebView, with accept and decline buttons.
 * Accepting or declining stops the alert sound and vibration and sends the status through
 * UpdateStatusTask in the background. A successful accept stores the case as accepted and opens
 * the case details in a fresh task, while decline clears the stored case and leaves at once. Each
 * resume restarts the pending alert sound, opens the poll screen when PollScreenActivity supplies
 * an intent, registers for case updates and requests permissions; each pause silences the alert.
 */
package sg.gov.jalranix.rescuer.Alert;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import app.bridge.JsBridge;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch.CaseInfo;

import app.api.ResponderApi;

import app.common.ReportCache;

import app.util.AlertPlayer;
import app.util.ApiException;
import app.util.DialogHelper;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.NotificationDispatcher;
import app.util.UpdateRequiredException;

import listeners.CaseUpdateListener;
import listeners.PermissionCallback;

import sg.gov.jalranix.RescuerApp.Cases.FullscreenCaseDetailsActivity;
import sg.gov.jalranix.RescuerApp.LoginMain;
import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.PollScreenActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

import types.CaseTypes;

public class FullscreenAlertActivity extends AlertBaseActivity implements CaseUpdateListener
{
    /**
     * Read from preferences by computeDistance and reused in the map URL built by LoadMapTask.
     */
    double rescuerLat, rescuerLng;
    float distanceToCase;
    CaseInfo caseInfo;
    /**
     * Matched in onActivityResult to tell the poll screen's result apart.
     */
    private static int pollRequestCode = 222;
    private AlertDialog caseDialog;
    /**
     * Only onMapLoaded sets this true; loadMap's delayed check treats false after the wait as a
     * failed load.
     */
    private boolean mapLoaded = false;
    private View refreshButton;
    private View loadingView;
    private TokenManager tokenManager;
    private LoadMapTask mapTask;
    /**
     * Created with the activity on the main thread, so the timeout check runs there and may touch
     * views.
     */
    private final Handler timeoutHandler = new Handler();
    WebView mapView;
    String rescuerId;
    SharedPreferences prefs;
    /**
     * Both come from the launch intent: toMain decides whether leaving opens MainActivity, and
     * gotoCase is passed on to it.
     */
    private boolean returnToMain = false, gotoCase = false;

    /**
     * Which one of the map, the loading spinner and the refresh button is visible; see
     * setViewState.
     */
    private enum ViewState
    {
        SHOW,
        LOADING,
        FAIL
    }

    private void acceptCase()
    {
        // Sound and vibration stop at once, before the server answers.
        if (AlertPlayer.getInstance().getMediaPlayer() != null)
        {
            AlertPlayer.getInstance().getMediaPlayer().stop();
        }

        if (AlertPlayer.getInstance().getVibrator() != null)
        {
            AlertPlayer.getInstance().getVibrator().cancel();
        }

        // The screen stays until the request finishes; only a successful Accept in onPostExecute
        // moves on to the case details.
        new UpdateStatusTask().execute("Accept");
        // Set before any pause, so the base class's onPause clears activityResumed to null.
        alertHandled = true;
    }

    private void updateCaseViews()
    {
        ((TextView) findViewById(R.id.tv_notif_building_name)).setText(caseInfo.address);

        // An empty road name hides its line instead of leaving a blank row.
        if (caseInfo.roadName.isEmpty())
        {
            findViewById(R.id.tv_notif_road_name).setVisibility(View.GONE);
        }
        else
        {
            ((TextView) findViewById(R.id.tv_notif_road_name)).setText(caseInfo.roadName);
        }

        ((TextView) findViewById(R.id.tv_notif_distance)).setText((int) distanceToCase + " metres away");

        // Case types other than cardiac and fire, and fire cases with another action type, keep
        // the text and icon the layout sets.
        int caseType = caseInfo.caseTypeId;

        // Cardiac Arrest
        if (caseType == CaseTypes.CaseType.CARDIAC.getValue())
        {
            ((TextView) findViewById(R.id.textViewCase)).setText("Suspected Cardiac Arrest");
            ((ImageView) findViewById(R.id.imageViewCaseType)).setImageDrawable(getResources().getDrawable(R.drawable.icon_cardiac_arrest_mini));
        }

        // Fire
        else if (caseType == CaseTypes.CaseType.FIRE.getValue())
        {
            int actionType = caseInfo.actionTypeId;

            // Fire - Active responder
            if (actionType == CaseTypes.ActionType.FIRE_ACTIVE.getValue())
            {
                ((TextView) findViewById(R.id.textViewCase)).setText("FIRE - Active Responder Required");
                ((ImageView) findViewById(R.id.imageViewCaseType)).setImageDrawable(getResources().getDrawable(R.drawable.icon_fire));
            }

            // Fire - Bystander responder
            else if (actionType == CaseTypes.ActionType.FIRE_BYSTANDER.getValue())
            {
                ((TextView) findViewById(R.id.textViewCase)).setText("FIRE - Bystander Responder Required");
                ((ImageView) findViewById(R.id.imageViewCaseType)).setImageDrawable(getResources().getDrawable(R.drawable.icon_fire_bystander_red));
            }

            // Fire - Generic
            else if (actionType == CaseTypes.ActionType.FIRE_GENERIC.getValue())
            {
                ((TextView) findViewById(R.id.textViewCase)).setText("FIRE");
                ((ImageView) findViewById(R.id.imageViewCaseType)).setImageDrawable(getResources().getDrawable(R.drawable.icon_fire));
            }
        }

        ((TextView) findViewById(R.id.tv_desc)).setText(caseInfo.locationDescription);
    }

    private void computeDistance()
    {
        // getFloat widens to double here; when either key is missing, -9999 goes into the distance
        // calculation as it is.
        rescuerLat = prefs.getFloat("rescuerLocationLat", -9999);
        rescuerLng = prefs.getFloat("rescuerLocationLong", -9999);

        //this computation returns the distance in metres
        float[] results = new float[1];
        Location.distanceBetween(rescuerLat, rescuerLng, caseInfo.latitude, caseInfo.longitude, results);
        distanceToCase = results[0];
    }

    private void declineCase()
    {
        if (AlertPlayer.getInstance().getMediaPlayer() != null)
        {
            AlertPlayer.getInstance().getMediaPlayer().stop();
        }

        if (AlertPlayer.getInstance().getVibrator() != null)
        {
            AlertPlayer.getInstance().getVibrator().cancel();
        }

        // hasDeclinedCase makes any later onCreate of this screen go to LoginMain instead of
        // showing the case.
        prefs.edit().remove("currentCase").putBoolean("hasDeclinedCase", true).apply();

        // Sent without waiting, because the screen leaves right after; onPostExecute then skips
        // dismissing its progress dialog once the activity is finishing.
        new UpdateStatusTask().execute("Decline");
        returnToMainOrFinish();
        // Still set before the pause that follows finish, so the base onPause sees the alert as
        // handled.
        alertHandled = true;

    }

    private void checkMapLoadTimeout()
    {
        // Runs once, ten seconds after the latest loadMap. A page still loading is stopped and a
        // pending token fetch is cancelled before the refresh button appears.
        if (!mapLoaded)
        {
            mapView.stopLoading();
            if (mapTask != null) mapTask.cancel(true);
            setViewState(ViewState.FAIL);
        }
    }

    private void onDeclineClicked(View v)
    {
        declineCase();
    }

    private void onAcceptClicked(View v)
    {
        acceptCase();
    }

    private void onRefreshClicked(View v)
    {
        // Shows the spinner while loadMap starts a fresh token fetch and page load with a new
        // timeout.
        setViewState(ViewState.LOADING);
        loadMap();
    }

    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    private void showCaseUpdateDialog(String message)
    {
        // One dialog is reused, so a new update replaces the shown message instead of stacking
        // another dialog.
        if (caseDialog == null) caseDialog = new AlertDialog.Builder(this).create();

        if (caseDialog.isShowing()) caseDialog.dismiss();

        caseDialog.setTitle("New case updates");
        caseDialog.setMessage(message);
        caseDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", FullscreenAlertActivity::dismissDialog);
        caseDialog.show();
    }

    /**
     * Shaped as a dialog click listener so onResume can pass it as the disclosure dialog's OK
     * action. It asks for location together with storage, phone state and camera.
     */
    private void requestLocationPermissions(DialogInterface dialog, int which)
    {
        requestCasePermissions(new String[]
                {
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA
                });
    }

    private void showMap()
    {
        setViewState(ViewState.SHOW);
    }

    private void initViews()
    {
        loadingView = findViewById(R.id.pb_spinner);
        mapView = findViewById(R.id.wv_notif_map);

        setupWebView();
        loadMap();
    }

    private void loadMap()
    {
        // Each load, including every refresh, posts its own check and drops an earlier load's, so
        // only the latest load is timed.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(this::checkMapLoadTimeout,
                10000); // give the WebView 10 seconds to load, then check if it has
        mapTask = new LoadMapTask();
        mapTask.execute();
    }

    private void requestBackgroundLocation()
    {
        checkPermissions(new PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                // No action needed.
            }

            @Override
            public void onDenied()
            {
                // No action needed.
            }

            @Override
            public void onError(String permission)
            {
                // No action needed.
            }
        }, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Only a full grant triggers any action; a denial or error is ignored and the screen carries
     * on.
     */
    private void requestCasePermissions(final String[] permissions)
    {
        checkPermissions(new PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                final RescuerApplication app = RescuerApplication.getInstance();
                // Location access may have just been granted, so the location service is refreshed
                // to pick it up.
                app.refreshLocationService();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    // On Android 10 and newer, background location is asked for in its own request
                    // after the foreground grant.
                    requestBackgroundLocation();
                }

            }

            @Override
            public void onDenied()
            {
            }

            @Override
            public void onError(String permission)
            {
            }
        }, permissions);
    }

    /**
     * Builds the launch intent that onCreate reads back: the case as JSON under case, plus the
     * toMain flag. gotoCase is not set here, so onCreate reads false unless a caller adds it.
     */
    public static Intent createIntent(Context context, CaseInfo caseInfo, boolean isToMain)
    {
        Intent intent = new Intent(context, FullscreenAlertActivity.class);
        // NEW_TASK lets callers without an activity context start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("case", caseInfo.toJson());
        intent.putExtra("toMain", isToMain);
        return intent;
    }

    /**
     * Each state shows exactly one of the three views and hides the other two.
     */
    private void setViewState(ViewState state)
    {
        switch (state)
        {
            case FAIL:
                refreshButton.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            case LOADING:
                loadingView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                break;
            case SHOW:
                mapView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                break;
        }
    }

    public void checkPermissions(final PermissionCallback callback, String... permissions)
    {
        // Dexter checks all given permissions in one request and reports once for the whole set.
        Dexter.withContext(this).withPermissions(permissions).withListener(new MultiplePermissionsListener()
        {
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token)
            {
                // Continues straight to the system prompt without showing an explanation first.
                token.continuePermissionRequest();
            }

            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report)
            {
                // When not all are granted, a denied or permanently denied permission leads to
                // onDenied; onError is never called from here.
                if (report.areAllPermissionsGranted())
                {
                    if (callback != null)
                    {
                        callback.onGranted();
                    }
                }
                else if ((report.getDeniedPermissionResponses() != null && report.getDeniedPermissionResponses().size() > 0) || report.isAnyPermissionPermanentlyDenied())
                {
                    if (callback != null)
                    {
                        callback.onDenied();
                    }
                }
            }
        }).check();
    }

    public void returnToMainOrFinish()
    {
        // With toMain set, MainActivity opens first and gets gotoCase; finish runs either way.
        if (returnToMain)
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("gotoCase", gotoCase);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Marks the current load as succeeded, which turns the pending timeout check into a no-op. The
     * switch to the map goes through runOnUiThread, so it is safe to call from another thread.
     */
    public void onMapLoaded()
    {
        mapLoaded = true;
        runOnUiThread(this::showMap);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mapView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mapView.getSettings().setJavaScriptEnabled(true);
        mapView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The page gets a JsBridge bound to this activity under the name Android.
        mapView.addJavascriptInterface(new JsBridge(this), "Android");
        mapView.setWebChromeClient(new WebChromeClient());
        mapView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // A load error fails at once rather than waiting for the timeout; mapLoaded being
                // false also keeps that later check on the fail path.
                view.stopLoading();
                mapLoaded = false;
                setViewState(ViewState.FAIL);
            }
        });
    }

    @Override
    public void onMessage(String message)
    {
        // Update messages may arrive off the UI thread, so the dialog is shown on it, and not at
        // all once the screen is finishing.
        if (!isFinishing()) runOnUiThread(() -> showCaseUpdateDialog(message));
    }

    @Override
    public void onFeedbackUpdate(String message)
    {
    }

    @Override
    public void onNewMediaSubmitted(String message)
    {
    }

    @Override
    public void onConnectivityTest(String message)
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is the parameter here, while pollRequestCode is the 222 used for
        // PollScreenActivity.
        if (resultCode == RESULT_OK && requestCode == pollRequestCode && data.getBooleanExtra("closeActivity", false))
        {
            // The poll screen asked for this screen to close.
            returnToMainOrFinish();
        }

        // Runs for every returning result, not only the poll screen's.
        prefs.edit().putBoolean("appWasLoading", true).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_alert_layout);

        // Loaded first, because the declined check below, computeDistance and onPause all read
        // prefs.
        prefs = EncryptedPrefs.getPreferences(this);

        // A case already declined sends the user to LoginMain instead, and the setup below is
        // skipped.
        if (prefs.getBoolean("hasDeclinedCase", false))
        {
            Intent intent = new Intent(this, LoginMain.class);
            startActivity(intent);
            finish();
            return;
        }

        // Kept as a string and put into the map URL as it is, with "-1" when missing.
        rescuerId = prefs.getString("id2", "-1");

        // Must be found before initViews, since a map load failure shows this button through
        // setViewState.
        refreshButton = findViewById(R.id.notif_btn_refresh);
        caseInfo = new CaseInfo(getIntent().getStringExtra("case"));
        returnToMain = getIntent().getBooleanExtra("toMain", false);
        gotoCase = getIntent().getBooleanExtra("gotoCase", false);

        // caseInfo must be parsed first, since both the distance and the labels read it.
        computeDistance();
        updateCaseViews();

        // Created before initViews, because loadMap starts LoadMapTask, which fetches its token
        // through it.
        tokenManager = new TokenManager(this);

        initViews();

        findViewById(R.id.layout_decline).setOnClickListener(this::onDeclineClicked);
        findViewById(R.id.layout_accept).setOnClickListener(this::onAcceptClicked);
        refreshButton.setOnClickListener(this::onRefreshClicked);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Closes the disclosure dialog so it does not outlive this window.
        if (DialogHelper.getSecondaryDialog() != null && DialogHelper.getSecondaryDialog().isShowing())
        {
            DialogHelper.getSecondaryDialog().dismiss();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onPause()
    {
        // Leaving the screen silences the alert; onResume starts it again while the case is still
        // pending.
        prefs.edit().putBoolean("appForeground", false).apply();

        if (AlertPlayer.getInstance().getMediaPlayer() != null)
        {
            AlertPlayer.getInstance().getMediaPlayer().stop();
        }

        if (AlertPlayer.getInstance().getVibrator() != null)
        {
            AlertPlayer.getInstance().getVibrator().cancel();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        prefs.edit().putBoolean("appForeground", true).apply();

        final KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        final boolean locked = km.inKeyguardRestrictedInputMode();

        // The poll screen receives whether the device is unlocked; it is started for a result only
        // when createIntent returns an intent.
        final Intent pollIntent = PollScreenActivity.createIntent(this, PollScreenActivity.NextScreen.Pending,
                !locked);
        if (pollIntent != null) startActivityForResult(pollIntent, pollRequestCode);

        // Registers this screen to get case update messages through onMessage.
        NotificationDispatcher.getInstance().setListener(this);

        // The disclosure is shown only when neither precise nor approximate location is granted;
        // its OK asks for them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            // Dismissing any dialog still open keeps repeated resumes from stacking disclosures.
            if (DialogHelper.getSecondaryDialog() != null && DialogHelper.getSecondaryDialog().isShowing())
            {
                DialogHelper.getSecondaryDialog().dismiss();
            }

            DialogHelper.showSecondaryDialog(this, "Location Collection Disclosure",
                    getString(R.string.location_collection_disclosure), getString(R.string.ok), this::requestLocationPermissions, null, null);
        }
        else
        {
            requestCasePermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }

        // Only a case with status PEN plays the alert; an accepted case stays silent.
        if (caseInfo != null && caseInfo.rescuerStatus.equals("PEN"))
        {
            AlertPlayer.getInstance().startAlert(30000L, this);
        }
    }

    /**
     * Sends Accept or Decline for the case. doInBackground returns true on failure, so
     * onPostExecute's flag reads as failed.
     */
    private class UpdateStatusTask extends AsyncTask<String, Boolean, Boolean>
    {
        ProgressDialog progressDialog;
        String status;

        @Override
        protected Boolean doInBackground(String... updateState)
        {
            Boolean result;

            ResponderApi api = new ResponderApi(FullscreenAlertActivity.this);
            status = updateState[0];

            JSONObject report = new JSONObject();

            try
            {
                // caseId is stored as a string and sent as a number.
                report.putOpt("caseId", Long.parseLong(caseInfo.caseId))
                        .putOpt("rescuerStatus", updateState[0]);

                api.updateRescuerStatus(report);
                // False means success; each caught failure below logs and returns true.
                result = false;
            }
            catch (JSONException e)
            {
                result = true;
                ErrorLogger.logException(UpdateStatusTask.class.getSimpleName(), e);
            }
            catch (UpdateRequiredException e)
            {
                result = true;
                ErrorLogger.logException(UpdateStatusTask.class.getSimpleName(), e);
            }
            catch (ApiException e)
            {
                result = true;
                ErrorLogger.logException(UpdateStatusTask.class.getSimpleName(), e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean failed)
        {
            // A decline finishes the screen before this runs, so the progress dialog is dismissed
            // only while the screen is still live.
            if (progressDialog != null && !isFinishing()) progressDialog.dismiss();

            if (failed)
            {
                Toast.makeText(FullscreenAlertActivity.this,
                        "Network Error. \nPlease check your network connection and try again.", Toast.LENGTH_SHORT).show();
            }
            // A Decline keeps the state declineCase left and opens nothing.
            else if ("Accept".equals(status))
            {
                try
                {
                    ReportCache.getInstance().clearAll();

                    Intent intent = new Intent(FullscreenAlertActivity.this, FullscreenCaseDetailsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("TAG_SHOW_ACCEPT_SAFETY", caseInfo != null);
                    // Marks the case ACC both in the stored currentCase JSON and in the shared
                    // case state before the details screen opens in a fresh task replacing this
                    // one.
                    caseInfo.rescuerStatus = "ACC";
                    RescuerApplication.getInstance().getCaseState().setPending(false);
                    prefs.edit().putString("currentCase", caseInfo.toJson()).apply();
                    startActivity(intent);
                }
                catch (Exception e)
                {

                }
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressDialog = new ProgressDialog(FullscreenAlertActivity.this);
            progressDialog.setMessage("Updating rescuer status");
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
    }

    private class LoadMapTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            // Fetched off the UI thread; onPostExecute builds and loads the URL back on it.
            return tokenManager.getTokenNamed("ERToken");
        }

        @Override
        public void onPostExecute(String token)
        {
            // The map URL carries the rescuer id, the ERToken value and both coordinate pairs as
            // query parameters.
            String url = ResponderApi.getServerRoot(FullscreenAlertActivity.this) + "/map/staticMap" + "?rescuerId=" + rescuerId + "&token=" + token
                    + "&resLat=" + rescuerLat + "&resLon=" + rescuerLng
                    + "&caseLat=" + caseInfo.latitude + "&caseLon=" + caseInfo.longitude;
            // Reset just before this load so the pending timeout judges this page, not an earlier
            // one.
            mapLoaded = false;
            mapView.loadUrl(url);
        }
    }
}
