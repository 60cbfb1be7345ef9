/*
 * Hosts the full-screen case details fragment in a window that can turn the screen on and appear
 * over the lock screen. While resumed, it receives location broadcasts, saves the coordinates to
 * encrypted preferences and passes them to the fragment. The activity offers helpers that open
 * other screens and dialogs: the refresh spinner, lamp markers, the emergency call, the extinguish
 * and photo screens, and the safety-acceptance flags. Each resume refreshes the case data, tries
 * to open the poll screen and registers the activity as the notification listener. onCreate asks
 * for permissions directly, or shows a location disclosure first when no location permission is
 * granted yet.
 */
package sg.gov.jalranix.RescuerApp.Cases;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ResponderApi;
import app.common.JsonHelper;
import dashboard.BaseDashboardActivity;
import app.bridge.FullscreenCaseDetailsFragment;
import listeners.CaseUpdateListener;
import listeners.PermissionCallback;
import app.model.Bounds;
import repository.CaseRepository;
import app.util.ApiException;
import app.util.DialogHelper;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.NotificationDispatcher;
import app.util.UpdateRequiredException;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.jalranix.RescuerApp.PollScreenActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;
import sg.gov.jalranix.RescuerApp.TakePictureVideoActivity;

import java.util.List;

public class FullscreenCaseDetailsActivity extends BaseDashboardActivity implements CaseUpdateListener {

    /**
     * showAcceptSafety starts from the TAG_SHOW_ACCEPT_SAFETY extra in onCreate. Both flags are
     * otherwise changed only through the public setters.
     */
    private boolean showAcceptSafety = false;
    private boolean safetyAccepted = false;
    public FullscreenCaseDetailsFragment caseFragment;
    public View refreshIcon;
    public View refreshSpin;
    public SharedPreferences prefs;
    /**
     * Mirrored into the "appForeground" preference by onPause and onResume.
     */
    public boolean inForeground = true;

    /**
     * Request code for the poll screen. onActivityResult refreshes the case data only when that
     * screen returns RESULT_OK under this code.
     */
    private static int pollRequestCode = 229;

    /**
     * Null until the first location broadcast arrives. The settings prompt and the location report
     * in confirmCallEmergency both depend on it being set.
     */
    private Location lastLocation;
    private LocationReceiver locationReceiver;

    private AlertDialog updatesDialog;

    /**
     * Shows the dialog only when no location has been received yet. Its Settings button opens the
     * system location settings.
     */
    private void showLocationSettingsPrompt(){
        if(lastLocation == null) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.locationUnknownMsg, getString(R.string.app_name)))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).show();
        }
    }

    /**
     * Called from the disclosure's OK button, so location permissions are requested only after the
     * disclosure has been shown.
     */
    private void onDisclosureAccepted(DialogInterface dialog, int which){
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        askForPermissions(permissions);

    }

    /**
     * Registered in onResume and unregistered in onPause, so location updates arrive only while
     * the activity is in the foreground.
     */
    private class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // lastLocation is assigned before the null check. A broadcast without a location
            // therefore resets it to null while the saved preferences and the fragment keep their
            // old values.
            lastLocation = intent.getParcelableExtra("sg.gov.jalranix.rescuer.location");
            if(lastLocation != null) {
                // The coordinates are stored as floats, so the saved values carry fewer
                // significant digits than the double source.
                prefs.edit().putFloat("rescuerLocationLat", (float)lastLocation.getLatitude()).apply();
                prefs.edit().putFloat("rescuerLocationLong", (float)lastLocation.getLongitude()).apply();
                setLocation(lastLocation);
            }
        }
    }

    private void showLamps(List lamps) { this.caseFragment.updateLampMarkers(lamps); }

    /**
     * A grant restarts the application's location service so it can use the new permission. A
     * denial shows the settings dialog, and a failure is ignored.
     */
    private void askForPermissions(String[] permissions){
        requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                RescuerApplication.getInstance().refreshLocationService();
            }

            @Override
            public void onDenied() {
                showPermissionDialog("Location Permission required", "MyResponder needs location permissions, please enable the settings to use this apps");
            }

            @Override
            public void onFailed(String fail) {

            }
        },permissions);

    }

    /**
     * The activity's own intent extras become the fragment's arguments. The fragment is added
     * rather than replaced, so refreshCaseData calls this only while caseFragment is null.
     */
    private void showCaseFragment() {
        this.caseFragment = new FullscreenCaseDetailsFragment();

        caseFragment.setArguments(getIntent().getExtras());


        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, this.caseFragment).commit();
    }

    /**
     * Cancel shows the location settings prompt if no location is known yet. Call first requests
     * CALL_PHONE and only dials 995 once that permission is granted.
     */
    public void confirmCallEmergency(final String caseId) {
        new AlertDialog.Builder(this).setTitle("Call 995?")
                .setMessage("Your location will be sent to better facilitate rescue.")
                .setNegativeButton("Cancel", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showLocationSettingsPrompt();
                    }
                }).setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermissions(new PermissionCallback() {
                    @Override
                    public void onGranted() {

                            // Read when the permission is granted, with "" as the default when
                            // nothing is saved.
                            final String responderName = prefs.getString("rescuerName", "");
                            final String responderContact = prefs.getString("rescuerMobile", "");

                            // Report the responder's location for this case in the background
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The report is skipped when no mobile number is saved or no
                                    // location is known. lastLocation is read when the thread
                                    // runs, not when the call starts.
                                    if (responderContact.isEmpty() || lastLocation == null)
                                        return;

                                    ResponderApi respApi = new ResponderApi(FullscreenCaseDetailsActivity.this);
                                    JSONObject info = new JSONObject();
                                    try {
                                        info.putOpt("Name", responderName)
                                                .putOpt("Contact", responderContact)
                                                .putOpt("Latitude", lastLocation.getLatitude())
                                                .putOpt("Longitude", lastLocation.getLongitude())
                                                .putOpt("CaseID", caseId);

                                        respApi.reportBystanderLocation(info);
                                    } catch (JSONException e) {
                                        ErrorLogger.logException(this.getClass().getSimpleName(), e);
                                    } catch (UpdateRequiredException e) {
                                        ErrorLogger.logException(this.getClass().getSimpleName(), e);
                                    } catch (ApiException e) {
                                        ErrorLogger.logException(this.getClass().getSimpleName(), e);
                                    }
                                }
                            }).start();


                        // ACTION_CALL dials at once without another confirmation, which needs the
                        // CALL_PHONE permission granted above. The dial does not wait for the
                        // location report thread to finish.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + 995));
                        startActivity(intent);

                        // Checked after the call has started, so the settings prompt appears on
                        // return from the dialer.
                        if(lastLocation==null) {
                            showLocationSettingsPrompt();
                        }
                    }

                    @Override
                    public void onDenied() {
                        showPermissionDialog("Permission required", "MyResponder needs call permission, please enable in the app settings");
                    }

                    @Override
                    public void onFailed(String fail) {
                    }
                }, Manifest.permission.CALL_PHONE);
            }
        }).create().show();
    }


    public boolean getSafetyAccepted() {
        return this.safetyAccepted;
    }

    public boolean getShowAcceptSafety() {
        return this.showAcceptSafety;
    }

    /**
     * Also called by LocationReceiver. The fragment is skipped while it does not exist yet.
     */
    public void setLocation(Location location) {
        lastLocation = location;
        if(caseFragment!=null) {
            caseFragment.updateLocation(location);
        }
    }

    /**
     * The intent is null when PollScreenActivity has no screen to show. In that case nothing
     * starts and this activity stays open.
     */
    public void openPollAndFinish() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The last argument is true when the device is not in keyguard-restricted input mode,
        // meaning not locked behind the keyguard.
        Intent intent = PollScreenActivity.createIntent(this, PollScreenActivity.NextScreen.Case, !km.inKeyguardRestrictedInputMode());
        if(intent != null) {
            startActivityForResult(intent, pollRequestCode);
            finish();
        }
    }


    /**
     * The first call creates the fragment. Later calls ask the existing fragment to refresh
     * itself.
     */
    public void refreshCaseData() {
        if(this.caseFragment != null) {
            this.caseFragment.onRefreshRequested();
        }
        else {
            showCaseFragment();
        }
    }

    /**
     * The JSON is parsed as a bounding box and the lamps inside it are looked up. The list is
     * updated on the UI thread only when a fragment exists and the result is non-empty, so an
     * empty result keeps the current list.
     */
    public void fetchLamps(String boundsJson){
        Bounds boundingBox = JsonHelper.getInstance().fromJson(boundsJson,Bounds.class);
        // The bounds are passed in the order south-west latitude, north-east latitude, south-west
        // longitude, north-east longitude. runOnUiThread below lets this method be called from a
        // non-UI thread.
        List lamps = CaseRepository.getInstance().findInBounds(boundingBox.getSouthWestLat(),boundingBox.getNorthEastLat(),boundingBox.getSouthWestLon(),boundingBox.getNorthEastLon());
        if(this.caseFragment!=null) {
            if (lamps != null && lamps.size() > 0) {
                runOnUiThread(() -> showLamps(lamps));
            }
        }

    }

    /**
     * A single dialog is reused. One still showing is dismissed and refilled, so a newer message
     * replaces the older one instead of stacking up. The dialog is skipped once the activity is
     * finishing.
     */
    @Override
    public void onMessage(final String content) {
        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if(updatesDialog == null)
                        updatesDialog = new AlertDialog.Builder(FullscreenCaseDetailsActivity.this).create();

                    if(updatesDialog.isShowing())
                        updatesDialog.dismiss();
                    updatesDialog.setTitle("New case updates");
                    updatesDialog.setMessage(content);

                    updatesDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });


                    updatesDialog.show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK && requestCode == pollRequestCode) {
            refreshCaseData();
        }
        // Set after any returned result, whatever the request code. onCreate removes the same key,
        // so it marks that at least one result has come back since creation.
        prefs.edit().putBoolean("appWasLoading", true).apply();
    }

    /**
     * The window flags let the screen turn on and the activity show over the lock screen. prefs
     * must be assigned before the first resume, because the receiver, onPause and onResume all
     * write to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_fullscreen_case_details);

        inForeground = true;

        prefs = EncryptedPrefs.getPreferences(this);
        prefs.edit().remove("appWasLoading").apply();

        refreshIcon = findViewById(R.id.btn_refresh_icon);
        refreshSpin = findViewById(R.id.btn_refresh_spin);

        if(getIntent() != null && getIntent().getExtras() != null) {
            showAcceptSafety = getIntent().getBooleanExtra("TAG_SHOW_ACCEPT_SAFETY", false);
        }

        // Keeps the navigation bar drawn above the fragment that showCaseFragment adds later.
        findViewById(R.id.navigation_bar).bringToFront();
        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCaseData();
            }
        });

        showCaseFragment();
        locationReceiver = new LocationReceiver();
        // When either location permission is already granted, only phone state and camera are
        // requested. Otherwise any showing secondary dialog is closed before the location
        // disclosure opens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.CAMERA};
            askForPermissions(permissions);
        } else {

            if(DialogHelper.getSecondaryDialog()!=null&&DialogHelper.getSecondaryDialog().isShowing())
                DialogHelper.getSecondaryDialog().dismiss();

            DialogHelper.showSecondaryDialog(this, "Location Collection Disclosure",
                    getString(R.string.location_collection_disclosure), getString(R.string.ok), (dialog, which) -> onDisclosureAccepted(dialog, which), null, null);

        }

    }

    /**
     * These CaseUpdateListener callbacks take no action in this activity. onMessage is the only
     * listener callback handled here.
     */
    @Override
    public void onFeedbackUpdate(String message) {

    }

    @Override
    public void onNewMediaSubmitted(String message) {

    }

    @Override
    public void onConnectivityTest(String message) {

    }

    /**
     * The receiver is unregistered before super.onPause, so no location arrives after the activity
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        inForeground = false;
        prefs.edit().putBoolean("appForeground", false).apply();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The receiver is registered before refreshing, so locations sent during the refresh are
        // received. Because this runs after onCreate, the first refresh reaches the fragment that
        // onCreate created.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("sg.gov.jalranix.rescuer.broadcast"));
        inForeground = true;
        prefs.edit().putBoolean("appForeground", true).apply();

        refreshCaseData();
        // Runs on every resume, including the resume that follows the poll screen's own result.
        openPollScreen();

        super.onResume();
        // Set after super.onResume, so this activity receives notification messages only from this
        // point on.
        NotificationDispatcher.getInstance().setListener(this);
    }

    public void setSafetyAccepted(boolean acceptance) {
        this.safetyAccepted = acceptance;
    }

    public void setShowAcceptSafety(boolean showFlag) {
        this.showAcceptSafety = showFlag;
    }

    /**
     * Does nothing when either refresh view is missing from the layout. Otherwise the icon and the
     * spinner are always shown one at a time.
     */
    public void showRefreshSpinner(boolean isLoading) {
        if(refreshIcon != null && refreshSpin != null) {
            if(isLoading) {
                refreshIcon.setVisibility(View.GONE);
                refreshSpin.setVisibility(View.VISIBLE);
            }
            else {
                refreshIcon.setVisibility(View.VISIBLE);
                refreshSpin.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The message is parsed as HTML. The negative button only dismisses the dialog.
     */
    public void showAlertDialog(String title, String message, String negativeMsg) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(Html.fromHtml(message))
                .setNegativeButton(negativeMsg, null)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Starts the same poll intent as openPollAndFinish but keeps this activity open, so its result
     * comes back through onActivityResult.
     */
    public void openPollScreen() {
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        Intent intent = PollScreenActivity.createIntent(this, PollScreenActivity.NextScreen.Case, !km.inKeyguardRestrictedInputMode());

        if(intent != null) {
            startActivityForResult(intent, pollRequestCode);
        }
    }

    /**
     * These extra keys are the same ones FireExtinguishActivePhoto reads in onCreate.
     */
    public void openExtinguishScreen(String caseId, String resourceUsedId, String resourceUsedOthers) {
        Intent intent = new Intent(this, FireExtinguishActiveBy.class);
        intent.putExtra("TAG_CASE_ID", caseId);
        intent.putExtra("TAG_RESOURCE_USED_ID", resourceUsedId);
        intent.putExtra("TAG_RESOURCE_USED_OTHERS", resourceUsedOthers);
        startActivity(intent);
    }

    public void openTakePictureVideo(String caseId) {
        Intent intent = new Intent(this, TakePictureVideoActivity.class);
        intent.putExtra("TAG_CASE_ID", caseId);
        startActivity(intent);
    }

}
