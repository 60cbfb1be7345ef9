/*
 * Main screen of the rescuer app: a bottom-tab shell of four NavigationFragment containers tagged
 * "Dashboard", "Cases", "AED" and "Profile", plus a sliding side menu, an emergency call button
 * and a fire-report option. onCreate builds the tabs, asks for permissions, restores the saved
 * location and starts background tasks that pull the profile and travel mode. Three seconds later
 * it starts a chain that fetches the lamp, AED and feedback-category lists one after another.
 * onResume registers the location receiver and reloads version, config and entry data; onPause
 * unregisters the receiver and saves the current tab. Incoming locations are stored in
 * preferences, sent to the server for signed-in users on a worker thread, and pushed into
 * whichever map fragments exist. Shared state lives in the encrypted SharedPreferences opened in
 * onCreate, which every task, receiver and click handler here reads.
 */
package sg.gov.jalranix.RescuerApp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import aed.AedLocationsFragment;
import app.api.ResponderApi;
import app.tasks.listener.Task;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.bridge.CaseDetailsFragment;
import app.common.DateRangeChecker;
import app.common.JsonHelper;
import app.common.Logger;
import app.common.PlayServicesUtils;
import app.common.ServerVersionChecker;
import listeners.CaseUpdateListener;
import listeners.PermissionCallback;
import app.model.AedDevice;
import app.model.ApiResponse;
import app.model.Bounds;
import app.model.Category;
import app.model.Lamp;
import app.model.VersionInfo;
import app.navigation.NavigationFragment;
import app.navigation.PageFragment;
import androidx.core.content.ContextCompat;
import repository.AedRepository;
import repository.CaseRepository;
import repository.CategoryRepository;
import app.dispatch.RingtoneInstaller;
import com.google.android.gms.security.ProviderInstaller;
import app.rescuer.ui.SettingsTabFragment;
import app.rescuer.tasks.LoadEntriesTask;
import app.rescuer.tasks.MediaListTask;
import app.rescuer.tasks.RegisterTokenTask;
import app.tracker.Tracker;
import types.CaseTypes.PageType;
import app.util.AndroidIdCipher;
import app.util.ApiException;
import app.util.AppPrefs;
import app.util.DialogHelper;
import app.util.DownloadHelper;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.LocationHelper;
import app.util.NotificationDispatcher;
import app.util.UpdateRequiredException;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.wunderlist.slidinglayer.SlidingLayer;

import dashboard.BaseDashboardActivity;
import dashboard.DashboardFragment;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.jalranix.RescuerApp.Cases.FireExtinguishActiveBy;
import sg.gov.jalranix.RescuerApp.Login.LoginPageActivity;
import sg.gov.jalranix.RescuerApp.OnBoarding.MainFunctionTutorialActivity;
import sg.gov.jalranix.RescuerApp.OnBoarding.OnBoardingTutorialList;
import sg.gov.jalranix.rescuer.PushNotification.PushType;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;
import sg.gov.jalranix.rescuer.widget.SlideItem;

/**
 * The interfaces wire this activity into the rest of the app. The two travel-mode callbacks
 * restart the location service. The CaseUpdateListener methods receive notifications once onResume
 * registers this activity with NotificationDispatcher. ProviderInstallListener receives the result
 * of the security-provider install started in onCreate.
 */
public class MainActivity extends BaseDashboardActivity implements SettingsTabFragment.TravelModeListener, NavigationFragment.OnTravelModeChangedListener, CaseUpdateListener, ProviderInstaller.ProviderInstallListener {

    /**
     * Read from the "id2" preference in onCreate. An empty value means nobody is signed in, and
     * "-1" marks a guest. Either a non-empty id or guest status is needed before onCreate starts
     * the travel-mode task and push registration.
     */
    private String rescuerId;
    private String encryptedId;
    TextView mobileInput;
    TextView updateMobileButton;
    private SharedPreferences prefs;
    /**
     * Set once the mobile-number TextWatcher has been attached, so repeated calls to
     * showMobilePrompt do not stack duplicate listeners on the same field.
     */
    boolean mobileDialogInitialized = false;
    /**
     * Handed to CaseDetailsFragment by openCaseFragment and then reset to false, so each pending
     * status update is delivered to the case page exactly once.
     */
    Boolean statusUpdatePending = false;
    /**
     * Set when the emergency call intent is started. The next onResume, which runs when the user
     * returns from the dialer, shows the location dialog if no location is known and then clears
     * the flag.
     */
    Boolean callPlaced = false;

    /**
     * Loaded once in onCreate. registerPushIfNeeded combines it with the token-store flag to
     * decide whether a new push token must be fetched.
     */
    private boolean isPushRegistered;
    private boolean isGuest;

    NavigationFragment profileNavigation;
    public SettingsTabFragment settingsFragment;

    public DashboardFragment dashboardFragment;
    NavigationFragment aedNavigation;
    NavigationFragment casesNavigation;
    NavigationFragment dashboardNavigation;
    public AedLocationsFragment aedLocationsFragment;

    public CaseDetailsFragment caseDetailsFragment;

    /**
     * Created in onCreate and registered in onResume. It is unregistered again in onPause, so
     * location broadcasts are only handled while this screen is in the foreground.
     */
    private LocationReceiver locationReceiver;
    /**
     * Latest known position. It stays null until a broadcast arrives or restoreLastLocation finds
     * saved coordinates. While it is null, showLocationDialog prompts for location settings and
     * the bystander report in callEmergency995 is skipped.
     */
    private Location lastLocation;

    /**
     * Tag of the visible tab. It is saved both in the instance-state bundle and in the
     * "lastFragTag" preference. onResume prefers the preference copy, so the tab recorded in the
     * last onPause wins.
     */
    String currentTag;
    ImageButton bystandersTab;
    ImageButton aedTab;
    ImageButton pastReportsTab;
    ImageButton dashTab;
    ImageButton proactiveTab;

    /**
     * Written by TravelModeTask on its worker thread from the travel-mode response and mirrored to
     * the "rescuerMode" and "rescuerCategory" preferences.
     */
    int travelModeId;
    int categoryId;
    /**
     * The four config values below are filled by ConfigTask, default to 0 when a key is missing,
     * and are copied into preferences under matching names.
     */
    int reminderDistance;
    int reminderInterval;
    int searchWalkRadius;
    int searchDriveRadius;
    private RelativeLayout revisitDialogView;
    private ImageView revisitDialog;
    /**
     * Raw "Profile" object from the travel-mode response, which TravelModeTask keeps after
     * extracting the ids.
     */
    JSONObject profile;
    /**
     * The "data" object of the last successful config response, replaced on every resume that
     * reaches the server.
     */
    JSONObject config;

    /**
     * The single message dialog shared by the notification callbacks, the fire-options sheet and
     * showPendingNotification. Each of these dismisses or replaces it, so only one is on screen at
     * a time.
     */
    private AlertDialog messageDialog;
    /**
     * Created lazily and then reused by VersionCheckTask, so repeated resumes re-show the same
     * dialog instead of stacking new ones.
     */
    private AlertDialog versionDialog;
    private SlidingLayer slidingLayer;
    private SlideItem profileItem;
    private SlideItem linkAccountItem;
    private SlideItem soundItem;
    private SlideItem notificationItem;
    private SlideItem supportItem;
    private SlideItem aboutItem;
    private SlideItem tutorialItem;
    private SlideItem viewMediaItem;
    private SlideItem viewFeedbackItem;
    private ImageView closeButton;
    private View layerBackground;
    /**
     * Extras from the most recent intent handled by handleIntentExtras, read back when a media
     * notification's message is extracted.
     */
    private Bundle lastIntentExtras;

    /**
     * Set by onActivityResult when the security-provider error dialog (request code 1) returns.
     * onPostResume then retries the provider install once and clears the flag.
     */
    private boolean resumeFromPermission;

    /**
     * Mirrored into the "appForeground" preference: true in onResume, false in onPause.
     */
    public Boolean isForeground = true;
    /**
     * Set when the activity is opened from an announcement push. onResume then schedules
     * showPendingAnnouncement, and the flag is only cleared once the dashboard has shown the
     * dialog.
     */
    private boolean newAnnouncementPending = false;



    /**
     * Last link of the lamp, AED and feedback-category fetch chain. It stores the categories and
     * marks the category reset as finished.
     */
    private class FeedbackCategoriesTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                if (!MainActivity.this.isFinishing()) {
                    ResponderApi responderApi = new ResponderApi(MainActivity.this);

                    ApiResponse<List<Category>> response = responderApi.getFeedbackCategories(Category.class);
                    // Only successful responses are persisted. The modified-on marker and the
                    // reset flag are written even when the data list is null.
                    if (response.isSuccess()) {
                        if(response.getData() != null)
                        {
                            CategoryRepository.getInstance().saveAll(response.getData());
                        }
                        AppPrefs.getInstance().setFeedbackCategoryModifiedOn(response.getModifiedOn());
                        AppPrefs.getInstance().setFinishResetFeedbackCategory(true);
                    }

                }
            } catch (JSONException e) {
                ErrorLogger.logException(FeedbackCategoriesTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(FeedbackCategoriesTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(FeedbackCategoriesTask.class.getSimpleName(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
    /**
     * First link of the chain started three seconds after onCreate by loadLampData. It fetches
     * lamp records into CaseRepository.
     */
    private class LampDataTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            // The isFinishing check skips the network call if the activity is closing, but the
            // chain still continues from onPostExecute.
            try {
                if (!MainActivity.this.isFinishing()) {
                    ResponderApi responderApi = new ResponderApi(MainActivity.this);

                    ApiResponse<List<Lamp>> response = responderApi.getLamps(Lamp.class);
                    if (response.isSuccess()) {
                        if(response.getData() != null)
                        {
                            CaseRepository.getInstance().saveAll(response.getData());
                        }
                        AppPrefs.getInstance().setLampModifiedOn(response.getModifiedOn());
                    }

                }
            } catch (JSONException e) {
                ErrorLogger.logException(LampDataTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(LampDataTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(LampDataTask.class.getSimpleName(), e);
            }
            return null;
        }

        /**
         * Each caught exception lets doInBackground return null normally. onPostExecute therefore
         * runs, and the AED fetch starts whether or not the lamp fetch succeeded.
         */
        @Override
        protected void onPostExecute(Void result) {
            new AedDataTask().execute();
        }
    }

    /**
     * Second link of the chain. It fetches AED records into AedRepository and records their
     * modified-on marker.
     */
    private class AedDataTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                if (!MainActivity.this.isFinishing()) {
                    ResponderApi responderApi = new ResponderApi(MainActivity.this);

                    ApiResponse<List<AedDevice>> response = responderApi.getAeds(AedDevice.class);
                    if (response.isSuccess()) {
                        if(response.getData() != null)
                        {
                            AedRepository.getInstance().saveAll(response.getData());
                        }
                        AppPrefs.getInstance().setAedModifiedOn(response.getModifiedOn());
                    }

                }
            } catch (JSONException e) {
                ErrorLogger.logException(AedDataTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(AedDataTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(AedDataTask.class.getSimpleName(), e);
            }
            return null;
        }

        /**
         * Hands on to the feedback-category fetch. As with the lamp task, this happens even when
         * the AED request failed.
         */
        @Override
        protected void onPostExecute(Void result) {
            new FeedbackCategoriesTask().execute();
        }
    }

    // Poll profile for the Alerts and Personal Information
    private class ProfileTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Only created when the activity is not finishing in onPreExecute. Since isFinishing never
         * returns to false, the dismiss guarded by the same check in onPostExecute only runs when
         * this dialog exists.
         */
        ProgressDialog progressDialog;

        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                if (!MainActivity.this.isFinishing()) {
                    ResponderApi responderApi = new ResponderApi(MainActivity.this);
                    // Returns the raw response. The result is null when the activity is finishing
                    // or when the API throws, and onPostExecute handles that case.
                    return responderApi.getProfile();
                }
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(ProfileTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(ProfileTask.class.getSimpleName(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (!MainActivity.this.isFinishing()) {
                progressDialog.dismiss();
            }
            // getJSONObject throws JSONException when "Profile" is absent. That jumps to the catch
            // block and skips updateMediaItemVisibility as well.
            JSONObject jsonObj = null;
            try {
                //Get bool from Server
                if (result != null) {
                    jsonObj = result.getJSONObject("Profile");
                    if (jsonObj != null) {

                        AppPrefs.getInstance().setNeedToShowFire(result.getJSONObject("Profile").optBoolean("isShowFire", false));

                        // Every field is written through its own editor with apply. Missing keys
                        // fall back to an empty string or false, and nullToEmpty turns the text
                        // "null" into an empty string.
                        prefs.edit().putString("rescuerMobile", nullToEmpty(result.getJSONObject("Profile").optString("mobile", ""))).apply();
                        prefs.edit().putString("rescuerName", nullToEmpty(result.getJSONObject("Profile").optString("name", ""))).apply();
                        prefs.edit().putString("rescuerEmail", nullToEmpty(result.getJSONObject("Profile").optString("email", ""))).apply();

                        prefs.edit().putBoolean("rescuerCardiacAlert", result.getJSONObject("Profile").optBoolean("cardiacAlert", false)).apply();
                        prefs.edit().putBoolean("rescuerFireAlert", result.getJSONObject("Profile").optBoolean("fireAlert", false)).apply();
                        prefs.edit().putBoolean("rescuerCriticalAlert", result.getJSONObject("Profile").optBoolean("criticalAlert", false)).apply();
                        prefs.edit().putBoolean("rescuerSMSAlert", result.getJSONObject("Profile").optBoolean("SMSNotification", false)).apply();
                        prefs.edit().putBoolean("rescuerKnowsCPR", result.getJSONObject("Profile").optBoolean("knowsCpr", false)).apply();
                        prefs.edit().putBoolean("rescuerKnowsAED", result.getJSONObject("Profile").optBoolean("knowsAED", false)).apply();
                        prefs.edit().putBoolean("rescuerKnowsBasicFirstAid", result.getJSONObject("Profile").optBoolean("knowsBasicFirstAID", false)).apply();
                        prefs.edit().putBoolean("rescuerKnowsBasicFire", result.getJSONObject("Profile").optBoolean("knowsBasicFireFighting", false)).apply();

                        prefs.edit().putBoolean("otpVerified", result.getJSONObject("Profile").optBoolean("otpVerified", false)).apply();
                        prefs.edit().putBoolean("showMediaSubmitted", result.getJSONObject("Profile").optBoolean("showMedia", false)).apply();
                        prefs.edit().putBoolean("singpassVerified", result.getJSONObject("Profile").optBoolean("singpassVerified", false)).apply();
                        prefs.edit().putBoolean("rescuerFirstMediaNotification", result.getJSONObject("Profile").optBoolean("firstMediaSubmittedNotification", false)).apply();

                        // Three saved places, each stored as a location string, a display name and
                        // an on/off status.
                        prefs.edit().putString("GeoLocation1", nullToEmpty(result.getJSONObject("Profile").optString("GeoLocation1", ""))).apply();
                        prefs.edit().putString("GeoLocation2", nullToEmpty(result.getJSONObject("Profile").optString("GeoLocation2", ""))).apply();
                        prefs.edit().putString("GeoLocation3", nullToEmpty(result.getJSONObject("Profile").optString("GeoLocation3", ""))).apply();
                        prefs.edit().putString("GeoLocation1Name", nullToEmpty(result.getJSONObject("Profile").optString("GeoLocation1Name", ""))).apply();
                        prefs.edit().putString("GeoLocation2Name", nullToEmpty(result.getJSONObject("Profile").optString("GeoLocation2Name", ""))).apply();
                        prefs.edit().putString("GeoLocation3Name", nullToEmpty(result.getJSONObject("Profile").optString("GeoLocation3Name", ""))).apply();
                        prefs.edit().putBoolean("GeoLocation1Status", result.getJSONObject("Profile").optBoolean("GeoLocation1Status", false)).apply();
                        prefs.edit().putBoolean("GeoLocation2Status", result.getJSONObject("Profile").optBoolean("GeoLocation2Status", false)).apply();
                        prefs.edit().putBoolean("GeoLocation3Status", result.getJSONObject("Profile").optBoolean("GeoLocation3Status", false)).apply();

                        // Runs after the name and email preferences have been written, because it
                        // decides whether to send the user to login based on those values.
                        checkRescuerProfileOrLogin();
                    }
                }
                // Also runs when result is null, in which case the menu item follows the
                // showMediaSubmitted value stored earlier.
                updateMediaItemVisibility();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!MainActivity.this.isFinishing()) {
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage("Retrieving rescuer profile");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            }
        }
    }

    // Poll config for the configurations
    private class ConfigTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs without an isFinishing check. It updates the fields and preferences only when the
         * response carries success=true and a "data" object.
         */
        @Override
        protected Void doInBackground(String... params) {

            try {
                ResponderApi responderApi = new ResponderApi(MainActivity.this);

                JSONObject resp = responderApi.getConfig();
                if (resp != null && resp.optBoolean("success")) {
                    config = resp.getJSONObject("data");
                    if (config != null) {
                        searchWalkRadius = config.optInt("searchWalkRadius", 0);
                        searchDriveRadius = config.optInt("searchDriveRadius", 0);
                        reminderDistance = config.optInt("distanceNotification", 0);
                        reminderInterval = config.optInt("timeIntervalNotification", 0);
                        // All four values are written through one editor and applied together.
                        prefs.edit().putInt("reminderDistance", reminderDistance).putInt("reminderInterval", reminderInterval).putInt("searchWalkRadius", searchWalkRadius).putInt("searchDriveRadius", searchDriveRadius).apply();
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(ConfigTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(ConfigTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(ConfigTask.class.getSimpleName(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the fetch, so the visible tab can redraw its buttons
            // with the new config values.
            refreshNavigationPageIfAny();
        }
    }

    /**
     * Check if user travel mode has been set
     */
    private class TravelModeTask extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {
            if (encryptedId == null) {
                encryptedId = AndroidIdCipher.encrypt(getContentResolver(),prefs.getString("id1", ""));
                encryptedId = null;
            }

        }

        /**
         * Reads travel mode and category from the "Profile" object. Both default to the text "1"
         * before parsing, so a response without them stores mode 1 and category 1.
         */
        @Override
        protected Void doInBackground(String... params) {
            try {
                ResponderApi responderApi = new ResponderApi(MainActivity.this);

                JSONObject resp = responderApi.getTravelMode();
                if (resp != null) {
                    profile = resp.getJSONObject("Profile");
                    if (profile != null) {
                        travelModeId = Integer.parseInt(profile.optString("travelModeID", String.valueOf(1)));
                        categoryId = Integer.parseInt(profile.optString("categoryID", String.valueOf(1)));
                        // commit writes synchronously on this worker thread. The preferences
                        // therefore hold the new values before onPostExecute refreshes the visible
                        // page.
                        prefs.edit().putInt("rescuerMode", travelModeId).putInt("rescuerCategory", categoryId).commit();
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(TravelModeTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(TravelModeTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(TravelModeTask.class.getSimpleName(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            refreshNavigationPageIfAny();
        }
    }



    /**
     * Compares the app version with the one reported by the server, at most once per check
     * interval kept by ServerVersionChecker.
     */
    private class VersionCheckTask extends AsyncTask<String, String, Void> {
        private boolean versionChecked;
        private boolean updateRequired;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // When a check is not due, neither flag is set, and onPostExecute does nothing.
                if (!MainActivity.this.isFinishing() && ServerVersionChecker.getInstance().isServerVersionCheckDue()) {
                    ResponderApi responderApi = new ResponderApi(MainActivity.this);
                    ApiResponse<VersionInfo> response = responderApi.getOsData(VersionInfo.class);
                    if (response != null && response.isSuccess()) {
                        versionChecked = true;
                        String currentVersion = "3.9.4";
                        String serverVersion = response.getData().getVersion();
                        // A negative comparison result is treated as the server being ahead of
                        // this build and marks an update as required.
                        int versionCompare = ServerVersionChecker.compareVersions(currentVersion, serverVersion);
                        if (versionCompare < 0) {
                            updateRequired = true;
                        }
                    }
                }
            } catch (JSONException e) {
                ErrorLogger.logException(VersionCheckTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(VersionCheckTask.class.getSimpleName(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When an update is required, the check time is not recorded, so every later resume
            // checks again and shows the dialog again.
            if (updateRequired) {
                if(versionDialog == null)
                {
                    versionDialog = new AlertDialog.Builder(MainActivity.this).create();
                }
                // Skips re-configuring and re-showing the dialog when it is already on screen from
                // an earlier resume.
                if(!versionDialog.isShowing()) {
                    //Show version dialog if not showing
                    versionDialog.setTitle("New Version Available");
                    versionDialog.setMessage("Your current version does not support the latest features of the app, please download the latest version");
                    // The dialog cannot be cancelled. Only the Update button dismisses it, and
                    // that button opens the store only when Play services are available.
                    versionDialog.setCancelable(false);
                    versionDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (PlayServicesUtils.isPlayServicesAvailable(MainActivity.this)) {
                                openPlayStore();
                            }
                        }
                    });
                    versionDialog.show();
                }
            } else if (versionChecked){
                //Record checking time when no update is required
                ServerVersionChecker.getInstance().markServerVersionChecked();
            }
        }
    }

    /**
     * Receives location broadcasts through LocalBroadcastManager while the activity is resumed.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logError("MyReceiver MainAct");
            final Location location = intent.getParcelableExtra("sg.gov.jalranix.rescuer.location");
            if (location != null) {
                Logger.logError("MyReceiver MainAct 123");
                // The coordinates are saved as floats so restoreLastLocation can rebuild a
                // Location after a restart.
                prefs.edit().putFloat("rescuerLocationLat", (float) location.getLatitude()).apply();
                prefs.edit().putFloat("rescuerLocationLong", (float) location.getLongitude()).apply();

                // The server call runs on its own thread because network access is not allowed on
                // the main thread, where onReceive runs. Failures are only printed.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            sendLocationToServer(location);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ApiException e) {
                            e.printStackTrace();
                        } catch (UpdateRequiredException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();

                // Updates lastLocation and the open map fragments before the provider check below.
                broadcastLocationChange(location);
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    boolean gpsIsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean networkIsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    if(!gpsIsEnabled && !networkIsEnabled){
                        showLocationDialog();
                    }
                }
            }
        }
    }

    /**
     * Both travel-mode callbacks restart the location service the same way, so it picks up the new
     * mode.
     */
    @Override
    public void onTravelModeChanged() {
        Logger.logError("restartLocationService MainActivity onModeToggled Service");
        RescuerApplication.getInstance().getLocationServices().restartService(false, null);
    }

    @Override
    public void onTravelModeUpdated() {
        Logger.logError("restartLocationService MainActivity onTravelModeChanged Service");
        RescuerApplication.getInstance().getLocationServices().restartService(false, null);
    }

    /**
     * When restart is true, restartServiceNow is used; otherwise the same restartService(false,
     * null) call as the travel-mode callbacks. Nothing happens if the application has no location
     * services object.
     */
    public void resetLocationSettings(boolean restart) {
        Logger.logError("restartLocationService MainActivity resetLocationSettings Service");
        if (RescuerApplication.getInstance().getLocationServices() != null) {
            if (!restart) {
                RescuerApplication.getInstance().getLocationServices().restartService(false, null);
            } else {
                RescuerApplication.getInstance().getLocationServices().restartServiceNow();
            }
        }
    }

    @Override
    public void onCaseUpdated(String caseId) {
    }

    @Override
    public void onFeedbackUpdate(String reportId) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              // messageDialog is shared by all message callbacks. A showing one is
                              // closed and replaced by a new one (a shown dialog keeps the buttons
                              // it was first shown with), so only one message appears at a time.
                              // The work goes through runOnUiThread because these listeners may be
                              // called off the UI thread.
                              if(messageDialog != null && messageDialog.isShowing())
                              {
                                  messageDialog.dismiss();
                              }
                              messageDialog = new AlertDialog.Builder(MainActivity.this).create();
                              messageDialog.setTitle("Feedback Update");
                              messageDialog.setMessage(reportId);
                              messageDialog.setButton(Dialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int event) {
                                                dialog.dismiss();
                                            }
                                        }
                              );
                              messageDialog.show();
                          }
                      }
        );
    }

    /**
     * The View button reuses the side-menu item's click handler, so setupSlideMenu must have run
     * before this callback; onCreate calls handleIntentExtras only after it.
     */
    @Override
    public void onNewMediaSubmitted(String caseId) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if(messageDialog != null && messageDialog.isShowing())
                              {
                                  messageDialog.dismiss();
                              }
                              messageDialog = new AlertDialog.Builder(MainActivity.this).create();
                              messageDialog.setTitle("New Media Submitted");
                              messageDialog.setMessage(caseId);
                              messageDialog.setButton(Dialog.BUTTON_POSITIVE, "View", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int event) {
                                      dialog.dismiss();
                                      viewMediaItem.performClick();
                                  }
                              }
                              );
                              messageDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int event) {
                                      dialog.dismiss();

                                  }
                              }
                              );
                              messageDialog.show();
                          }
                      }
        );
    }

    /**
     * Shows a connectivity-test message in the shared dialog with only an OK button.
     */
    @Override
    public void onConnectivityTest(String message) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if(messageDialog != null && messageDialog.isShowing())
                              {
                                  messageDialog.dismiss();
                              }
                              messageDialog = new AlertDialog.Builder(MainActivity.this).create();
                              messageDialog.setTitle("Connectivity Testing");
                              messageDialog.setMessage(message);
                              messageDialog.setButton(Dialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int event) {
                                      dialog.dismiss();
                                  }
                              }
                              );
                              messageDialog.show();
                          }
                      }
        );
    }

    /**
     * Stores the location and forwards it to each map-bearing fragment that has been created.
     * Fragments that are still null are skipped.
     */
    private void broadcastLocationChange(Location location) {
        Logger.logError("Mainactivity BroadcastLocationChange");
        lastLocation = location;
        if (caseDetailsFragment != null) {

            caseDetailsFragment.updateLocation(lastLocation);
        }
        if (dashboardFragment != null) {

            dashboardFragment.updateLocation(lastLocation);
        }
        if (aedLocationsFragment != null) {

            aedLocationsFragment.updateLocation(lastLocation);
        }
    }

    /**
     * Declared to throw the API exceptions so that the caller's worker thread handles them. For
     * guests it returns before any request is built.
     */
    public void sendLocationToServer(Location location) throws JSONException, ApiException, UpdateRequiredException {
        // Guests do not report their location
        if (isGuest) {
            return;
        }
        ResponderApi responderApi = new ResponderApi(this);
        JSONObject data = new JSONObject();
        data.putOpt("Latitude", location.getLatitude()).putOpt("Longitude", location.getLongitude());
        responderApi.updateLocation(data);
    }

    /**
     * Parses the bounds JSON and queries lamps by latitude range and then longitude range. For
     * example, a south-west corner of (1.2, 103.6) and a north-east corner of (1.5, 104.0) pass
     * 1.2, 1.5, 103.6, 104.0. The marker update is posted to the UI thread so this method can be
     * called from a background thread.
     */
    public void updateLampsFromBounds(String boundsData) {
        Bounds bounds = JsonHelper.getInstance().fromJson(boundsData, Bounds.class);
        final List<Lamp> lamps = CaseRepository.getInstance().findInBounds(bounds.getSouthWestLat(), bounds.getNorthEastLat(), bounds.getSouthWestLon(), bounds.getNorthEastLon());
        // No update is posted when the case page does not exist yet or when no lamps fall inside
        // the bounds, so existing markers stay.
        if (caseDetailsFragment != null && lamps != null && lamps.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    caseDetailsFragment.updateLampMarkers(lamps);
                }
            });
        }
    }

    /**
     * Sends every stored AED to the AED page on the UI thread, and skips the update when that page
     * or the list is empty.
     */
    public void updateAedsFromList() {
        final List<AedDevice> aeds = AedRepository.getInstance().getAll();
        if (aedLocationsFragment != null && aeds != null && aeds.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aedLocationsFragment.updateAeds(aeds);
                }
            });
        }
    }

    public void onClickBystanderBtn(View view)
    {
        callEmergency995();
    }

    /**
     * Shows the AED tab and builds its root page only when the tab's page stack is empty;
     * afterwards it just refreshes the buttons.
     */
    public void onClickAEDBtn(final View view)
    {
        if (revisitDialogView != null) {
            revisitDialogView.setVisibility(View.GONE);
        }
        switchFragment(aedNavigation);
        currentTag = "AED";
        if (aedNavigation.pageStack.size() == 0) {
            // The button stays disabled for the 500 ms delay, so a second tap cannot push a second
            // AED page before the first one is added.
            view.setEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aedLocationsFragment = new AedLocationsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "AED Locations");
                    bundle.putSerializable("id", PageType.AED);
                    aedLocationsFragment.setArguments(bundle);
                    aedNavigation.pushPage(aedLocationsFragment);
                    view.setEnabled(true);
                }
            }, 500);   //0.5 second delay

        } else {
            aedNavigation.updateButtons();
        }
    }

    /**
     * Guests get a sign-up prompt instead of the cases tab.
     */
    public void onClickCaseBtn(final View view)
    {
        if (revisitDialogView != null) {
            revisitDialogView.setVisibility(View.GONE);
        }
        if(isGuest) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Case Notifications").setMessage("We can only notify you if you signed up.").setNegativeButton(R.string.cancel, null).setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(getApplication(), LoginRescuer.class);
                    startActivity(intent);

                }
            }).show();
            return;
        }
        // Unlike the other tabs, this always calls openCaseFragment after the delay; that method
        // decides whether to push a new page or reuse the existing one.
        switchFragment(casesNavigation);
        currentTag = "Cases";
        view.setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openCaseFragment();
                view.setEnabled(true);
            }
        }, 500);   //0.5 second delay

    }

    /**
     * Same lazy pattern as the AED tab: the dashboard page is created once, and later taps only
     * refresh the buttons.
     */
    public void onClickDashBtn(final View view)
    {
        switchFragment(dashboardNavigation);
        currentTag = "Dashboard";
        if (dashboardNavigation.pageStack.size() == 0) {
            view.setEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dashboardFragment = new DashboardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Dashboard");
                    bundle.putSerializable("id", PageType.DASHBOARD);
                    dashboardFragment.setArguments(bundle);
                    dashboardNavigation.pushPage(dashboardFragment);
                    view.setEnabled(true);
                }
            }, 500);   //0.5 second delay



        } else {

            dashboardNavigation.updateButtons();
        }
    }

    /**
     * The fourth tab's root page is SettingsTabFragment. It is created on the first visit, with
     * the button disabled during the 500 ms delay.
     */
    public void onClickProfileBtn(final View view)
    {
        switchFragment(profileNavigation);
        currentTag = "Profile";
        if (profileNavigation.pageStack.size() == 0) {
            view.setEnabled(false);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    settingsFragment = new SettingsTabFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "More");
                    settingsFragment.setArguments(bundle);
                    profileNavigation.pushPage(settingsFragment);
                    view.setEnabled(true);
                }
            }, 500);   //0.5 second delay
        } else {
            profileNavigation.updateButtons();
        }
    }

    /**
     * Sends the user to the login page when the stored name or email is blank after trimming. For
     * example, a name of "  " trims to "" and triggers login.
     */
    public void checkRescuerProfileOrLogin() {
        final String rescuerName = prefs.getString("rescuerName", "");
        final String rescuerEmail = prefs.getString("rescuerEmail", "");
        if ((rescuerName != null && nullToEmpty(rescuerName.trim()).equals(""))
                || (rescuerEmail != null && nullToEmpty(rescuerEmail.trim()).equals(""))) {
            startActivity(new Intent(this, LoginPageActivity.class));
            // finish is delayed by 2000 ms, so the login activity is started before this one
            // closes.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }

    /**
     * optString returns the text "null" for a JSON null value; this maps exactly that text to an
     * empty string and returns every other value unchanged.
     */
    private String nullToEmpty(String str) {
        return (str.equals("null") ? "" : str);
    }

    /**
     * Hides whichever view was tapped, which is expected to be the prompt itself.
     */
    public void onClickDismissUpdateMobile(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Stores the typed number and hides the prompt. The only check is the length gate the
     * TextWatcher applies to the button.
     */
    public void onClickUpdateMobile(View view) {
        prefs.edit().putString("rescuerMobile", mobileInput.getText().toString()).apply();
        findViewById(R.id.fragment_update_mobile_dialog).setVisibility(View.GONE);
    }

    /**
     * Shows the mobile-number prompt only when no number is stored. The field and button are
     * looked up and the watcher is attached only on the first call.
     */
    public void showMobilePrompt() {
        final String rescuerMobile = prefs.getString("rescuerMobile", "");
        if (rescuerMobile.equals("")) {

            if (!mobileDialogInitialized) {
                mobileInput = findViewById(R.id.mobilenumber);
                updateMobileButton = findViewById(R.id.btn_update_bystander_mobile);
                mobileInput.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {
                        // afterTextChanged runs after the other two callbacks, so its check
                        // decides the button state. A 7-character entry leaves the button
                        // disabled, and reaching 8 characters enables it.
                        if (s.length() < 8) {
                            updateMobileButton.setEnabled(false);
                        } else {
                            updateMobileButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        updateMobileButton.setEnabled(false);
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        updateMobileButton.setEnabled(true);
                    }
                });
                mobileDialogInitialized = true;
            }

            findViewById(R.id.fragment_update_mobile_dialog).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirms before placing the emergency call. Both Cancel and Call eventually show the mobile
     * prompt when no number is stored.
     */
    public void callEmergency995() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Cancel does not place a call. It still asks for a mobile number and, with no known
        // location, offers the location settings.
        builder.setTitle("Call 995?").setMessage("Your location will be sent to better facilitate rescue.").setNegativeButton("Cancel", null).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                showMobilePrompt();
                if (lastLocation == null) {
                    showLocationDialog();
                }
            }
        }).setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The call is placed only after CALL_PHONE is granted. On denial, a dialog
                // explains how to enable it in settings.
                requestPermissions(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        final String rescuerMobile = prefs.getString("rescuerMobile", "");


                        // The bystander report runs on a worker thread and is sent only when both
                        // a mobile number and lastLocation exist; lastLocation is read when the
                        // thread runs.
                        Thread thread = new Thread(new Runnable() {
                            public void run() {

                                if (!rescuerMobile.isEmpty()) {
                                    if (lastLocation != null) {
                                        ResponderApi responderApi = new ResponderApi(MainActivity.this);
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.putOpt("Name", prefs.getString("rescuerName", "")).putOpt("Contact", rescuerMobile).putOpt("Latitude", lastLocation.getLatitude()).putOpt("Longitude", lastLocation.getLongitude());
                                            responderApi.reportBystanderLocation(data);
                                        } catch (JSONException e) {
                                            ErrorLogger.logException(getClass().getSimpleName(), e);
                                        } catch (UpdateRequiredException e) {
                                            ErrorLogger.logException(getClass().getSimpleName(), e);
                                        } catch (ApiException e) {
                                            ErrorLogger.logException(getClass().getSimpleName(), e);
                                        }
                                    }
                                }
                            }
                        });
                        thread.start();

                        // Marks the call so the next onResume, after the dialer returns, can
                        // prompt for location settings.
                        callPlaced = true;
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:995"));
                        startActivity(intent);
                        showMobilePrompt();
                    }

                    @Override
                    public void onDenied() {
                        showPermissionDialog("Permission required", "MyResponder needs call permission, please enable in the app settings");
                    }

                    @Override
                    public void onPermissionBlocked(String operationTag) {

                    }
                }, Manifest.permission.CALL_PHONE);
            }
        }).create().show();
    }

    /**
     * Confirms and then places a helpline call after the CALL_PHONE permission is granted.
     */
    public void callZollHelpline() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Call ZOLL Helpline?").setMessage("Call to return AED").setNegativeButton("Cancel", null).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setPositiveButton("Call", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestPermissions(new PermissionCallback() {
                    @Override
                    public void onGranted() {

                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:68357559"));
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        showPermissionDialog("Permission required", "MyResponder needs call permission, please enable in the app settings");
                    }

                    @Override
                    public void onPermissionBlocked(String operationTag) {

                    }
                }, Manifest.permission.CALL_PHONE);
            }
        }).create().show();
        // show() does not block, so the advisory flag is cleared as soon as the dialog appears,
        // whatever the user then chooses.
        clearAdvisoryFlag();
    }

    /**
     * Resets the case state and then rebuilds lastLocation from the floats saved by
     * LocationReceiver. -9999 marks a missing value, and a location is built when either
     * coordinate differs from it.
     */
    public void restoreLastLocation() {
        RescuerApplication.getInstance().getCaseState().reset();
        float latitude = prefs.getFloat("rescuerLocationLat", -9999);
        float longitude = prefs.getFloat("rescuerLocationLong", -9999);
        if (latitude != -9999 || longitude != -9999) {
            lastLocation = new Location("lastLocation");
            lastLocation.setLatitude(latitude);
            lastLocation.setLongitude(longitude);
            broadcastLocationChange(lastLocation);
        }
    }

    /**
     * Creates the case page on first use and pushes it onto the cases tab. Later calls keep the
     * same fragment and only refresh the tab buttons.
     */
    public void openCaseFragment() {

        boolean needsAdd = (caseDetailsFragment == null);
        Bundle bundle = new Bundle();
        if (caseDetailsFragment == null) {
            caseDetailsFragment = new CaseDetailsFragment();
            bundle.putString("title", "Case");
            bundle.putSerializable("id", PageType.CASEDETAILS);
            caseDetailsFragment.setArguments(bundle);
        } else {
            // On this path the bundle is still empty, so the fragment's existing arguments are
            // left as they were.
            caseDetailsFragment.getArguments().putAll(bundle);
        }
        // The pending flag is handed over and then cleared, so the next open does not repeat it.
        caseDetailsFragment.setStatusUpdatePending(statusUpdatePending);
        statusUpdatePending = false;
        if (needsAdd) {
            casesNavigation.pushPage(caseDetailsFragment);
        } else {
            casesNavigation.updateButtons();
        }
    }

    /**
     * Starts the photo or video capture screen for a case. The fire-options sheet passes a null id
     * with the advisory turned on.
     */
    public void openTakePictureVideo(final String postRecordId, final boolean showAdvisory) {
        Intent intent = new Intent(this, TakePictureVideoActivity.class);
        intent.putExtra("TAG_CASE_ID", postRecordId);
        intent.putExtra("TAG_NEED_SHOW_ADVISORY", showAdvisory);
        startActivity(intent);
    }

    public void openFireSafetyFeedback(final boolean showAdvisory) {
        Intent intent = new Intent(this, FireSafetyFeedbackActivity.class);
        intent.putExtra("TAG_NEED_SHOW_ADVISORY", showAdvisory);
        startActivity(intent);
    }

    /**
     * Shows the fire choices in a custom sheet with a transparent background. The sheet is stored
     * in messageDialog so each of its three handlers can dismiss it.
     */
    public void showFireOptionsDialog() {
        View fireOptionPrompt = getLayoutInflater().inflate(R.layout.layout_fireoption, null);

        TextView sightedFireCases = fireOptionPrompt.findViewById(R.id.textView_sightedFireCases);
        TextView fireSafetyFeedback = fireOptionPrompt.findViewById(R.id.textView_fireSafetyFeedback);
        TextView cancelButton = fireOptionPrompt.findViewById(R.id.textView_cancelFeedbackOption);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setView(fireOptionPrompt);
        messageDialog = builder.create();
        // The window feature must be requested before show(), which follows below.
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (messageDialog != null && messageDialog.getWindow() != null) {
            messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            messageDialog.show();
        }
        // Back and outside taps do not close the sheet; only its three text buttons do.
        messageDialog.setCancelable(false);
        sightedFireCases.setOnClickListener(this::onSightedFireClicked);
        fireSafetyFeedback.setOnClickListener(this::onFireSafetyClicked);
        cancelButton.setOnClickListener(this::onFireCancelClicked);
    }

    private void onFireCancelClicked(View v) {
        messageDialog.dismiss();
    }

    private void onFireSafetyClicked(View v) {
        messageDialog.dismiss();
        openFireSafetyFeedback(true);
    }

    private void onSightedFireClicked(View v) {
        messageDialog.dismiss();
        openTakePictureVideo(null, true);
    }

    public void openFireExtinguishActiveBy(String expyOrOpNumber, String resourceUsedID, String resourcesUsedOthers) {
        Intent intent = new Intent(this, FireExtinguishActiveBy.class);
        intent.putExtra("TAG_CASE_ID", expyOrOpNumber);
        intent.putExtra("TAG_RESOURCE_USED_ID", resourceUsedID);
        intent.putExtra("TAG_RESOURCE_USED_OTHERS", resourcesUsedOthers);
        startActivity(intent);
    }

    /**
     * Only prompts when no location is known. The Settings button opens the system location-source
     * settings.
     */
    private void showLocationDialog() {
        if (lastLocation == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name)).setMessage(getString(R.string.locationUnknownMsg, getString(R.string.app_name))).setNegativeButton(R.string.cancel, null).setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }).show();
        }
    }

    public void openLogin() {
        startActivity(new Intent(this, LoginRescuer.class));
    }

    /**
     * Handles push-launched intents. NOTIFICATION_TYPE holds a PushType ordinal, with -1 meaning
     * absent, so the sender and this code must use the same enum order.
     */
    private void handleIntentExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        lastIntentExtras = extras;
        if (extras != null) {
            int notificationTypeIndex = extras.getInt("NOTIFICATION_TYPE", -1);
            if (notificationTypeIndex != -1) {
                PushType pushType = PushType.values()[notificationTypeIndex];
                if(pushType.equals(PushType.NewMediaSubmitted)) {
                    String caseId = lastIntentExtras.getString("NOTIFICATION_MESSAGE");
                    onNewMediaSubmitted(caseId);
                } else if (pushType.equals(PushType.NewAnnouncement)){
                    // The announcement is not shown here. onResume schedules it once the dashboard
                    // page exists.
                    newAnnouncementPending = true;
                }

            }
        }
    }

    /**
     * The View Active Media item is shown only when the profile flag showMediaSubmitted is true; a
     * missing flag counts as false.
     */
    private void updateMediaItemVisibility() {
        if(!prefs.getBoolean("showMediaSubmitted", false))
        {
            viewMediaItem.setVisibility(View.GONE);
        } else {
            viewMediaItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Guests never see the submitted-feedback item.
     */
    private void updateFeedbackItemVisibility() {
        if(isGuest)
        {
            viewFeedbackItem.setVisibility(View.GONE);
        } else {
            viewFeedbackItem.setVisibility(View.VISIBLE);
        }
    }

    private void openOnboarding()
    {
        startActivity(new Intent(this, OnBoardingTutorialList.class));
    }

    /**
     * First step of push registration: the installation id is fetched first, and only a non-null
     * id leads to a messaging token request.
     */
    private void registerFirebaseToken() {
        FirebaseInstallations.getInstance().getId().addSuccessListener(MainActivity.this::onFirebaseIdReady).addFailureListener(MainActivity::onFirebaseTokenFailure).addOnCompleteListener(MainActivity::onFirebaseTokenNoop);
    }

    private void onFirebaseIdReady(String id) {
        if (id != null) {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(MainActivity.this::onFirebaseTokenReceived);
        }
    }

    private static void onFirebaseTokenNoop(Task task) {
    }

    private static void onFirebaseTokenFailure(Exception e) {
    }

    /**
     * Registers the token only when it is non-empty and a device id is available. The rescuer id
     * and platform code "A" are passed to RegisterTokenTask.
     */
    private void onFirebaseTokenReceived(Task task) {
        if (task.isSuccessful()) {
            String token = (String) task.getResult();
            if(!TextUtils.isEmpty(token)) {
                String udid = RegisterTokenTask.getDeviceId(RescuerApplication.getInstance());
                if(!udid.equals(""))
                {
                    new RegisterTokenTask(0, rescuerId, token, "A").execute();
                    onFirebaseTokenUpdated(token);
                }
            }
        } else {
            task.getException();
        }
    }

    private void onFirebaseTokenUpdated(final String token) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void openMore(int tagProfileType)
    {
        Intent intent = new Intent(MainActivity.this, MoreActivity.class);
        // Passes a ProfileType ordinal, so MoreActivity must read it with the same enum order.
        intent.putExtra("TAG_PROFILE_TYPE", tagProfileType);
        startActivity(intent);
    }

    /**
     * Binds the side-menu views, labels and icons, and sets the click handlers. It must run after
     * findTabButtons, because the last handler uses revisitDialogView.
     */
    private void setupSlideMenu()
    {
        slidingLayer = findViewById(R.id.slidingLayer);
        layerBackground = findViewById(R.id.layerBackground);
        // The dimming background is shown when the layer starts opening and hidden once it has
        // fully closed.
        slidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override
            public void onShowPreview() {

            }

            @Override
            public void onOpen() {
                layerBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

                layerBackground.setVisibility(View.GONE);
            }

            @Override
            public void onPreviewShowed() {

            }

            @Override
            public void onClose() {

            }
        });
        profileItem = findViewById(R.id.profileSlideItem);
        tutorialItem = findViewById(R.id.tutorialSlideItem);
        linkAccountItem = findViewById(R.id.linkAccountSlideItem);
        soundItem = findViewById(R.id.soundSlideItem);
        notificationItem = findViewById(R.id.notificationSlideItem);
        supportItem = findViewById(R.id.supportSlideItem);
        aboutItem = findViewById(R.id.aboutSlideItem);
        viewMediaItem = findViewById(R.id.viewSubmittedSlideItem);
        viewFeedbackItem = findViewById(R.id.viewSubmittedFeedbackSlideItem);
        closeButton = findViewById(R.id.imageViewClose);

        profileItem.setItem("Profile", DateRangeChecker.getDrawable(R.drawable.profile, this),false);
        tutorialItem.setItem("Tutorials", DateRangeChecker.getDrawable(R.drawable.tutorial_icon, this),true);
        linkAccountItem.setItem("Link Account", DateRangeChecker.getDrawable(R.drawable.link_account, this),false);
        notificationItem.setItem("Notifications", DateRangeChecker.getDrawable(R.drawable.notification, this), false);
        soundItem.setItem("Sound", DateRangeChecker.getDrawable(R.drawable.sound, this),false);
        aboutItem.setItem("About", DateRangeChecker.getDrawable(R.drawable.about, this), false);
        supportItem.setItem("Support", DateRangeChecker.getDrawable(R.drawable.support, this), false);
        viewMediaItem.setItem("View Active Media", DateRangeChecker.getDrawable(R.drawable.view_submited, this), false);
        viewFeedbackItem.setItem("View Submitted Feedback", DateRangeChecker.getDrawable(R.drawable.icon_view_submitted_feedbacks, this), false);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSlideMenu(false);
            }
        });

        profileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(MoreActivity.ProfileType.Profile.ordinal());
            }
        });

        tutorialItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOnboarding();
            }
        });

        linkAccountItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(MoreActivity.ProfileType.Link_Account.ordinal());
            }
        });

        soundItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            openMore(MoreActivity.ProfileType.Sound.ordinal());
            }
        });

        notificationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(MoreActivity.ProfileType.Notifications.ordinal());
            }
        });

        supportItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(MoreActivity.ProfileType.Support.ordinal());
            }
        });

        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMore(MoreActivity.ProfileType.About.ordinal());
            }
        });

        viewMediaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ViewSubmittedMediaActivity.class);
                startActivity(intent);
            }
        });

        viewFeedbackItem.setOnClickListener((View view) -> {
            openFeedbackList(view);
        });

        // Guests lose the account-linking, notification and sound items. Signed-in users see the
        // link item only until the verified flag from the profile is true.
        if(isGuest)
        {
            linkAccountItem.setVisibility(View.GONE);
            notificationItem.setVisibility(View.GONE);
            soundItem.setVisibility(View.GONE);
        }
        else {
            if (!prefs.getBoolean("singpassVerified", false))
            {
                linkAccountItem.setVisibility(View.VISIBLE);
            }
            else
            {
                linkAccountItem.setVisibility(View.GONE);
            }
            notificationItem.setVisibility(View.VISIBLE);
            soundItem.setVisibility(View.VISIBLE);
        }

        // Tapping the revisit hint anywhere hides it.
        revisitDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revisitDialogView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Opens or closes the sliding menu with animation.
     */
    public void toggleSlideMenu(boolean open) {
        if (open) {
            slidingLayer.openLayer(true);
        } else {
            slidingLayer.closeLayer(true);
        }
    }

    private void openFeedbackList(View view) {
        Intent intent = new Intent(MainActivity.this, ViewSubmittedFeedbackActivity.class);
        startActivity(intent);
    }

    public String getCurrentTag() {
        return currentTag;
    }

    /**
     * Starts the lamp, AED and category chain. onCreate calls it after a 3000 ms delay.
     */
    private void loadLampData()
    {
        new LampDataTask().execute();
    }

    /**
     * Used as the disclosure dialog's OK action. It asks for the location permissions together
     * with the other permissions requested in onCreate.
     */
    private void requestLocationPermissions(DialogInterface dialogInterface, int i)
    {
        requestAppPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
    }

    /**
     * Retries the security-provider install once after the Play services error dialog returns
     * through onActivityResult with request code 1.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(resumeFromPermission){
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        resumeFromPermission = false;
    }

    /**
     * Kept in step with onCreate, which reads the same key earlier because setupNavigation needs
     * the tag before onRestoreInstanceState runs.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        currentTag = state.getString("lastFragTag");
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("lastFragTag", currentTag);
    }



    /**
     * Sets up the screen in order: tab buttons, navigation containers, preferences, permissions,
     * background tasks, the initial page, first-run prompts, the side menu, then the profile and
     * lamp fetches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The install is asynchronous. Its result arrives in onProviderInstalled or
        // onProviderInstallFailed.
        ProviderInstaller.installIfNeededAsync(this, this);

        if (getActionBar() != null) getActionBar().hide();

        setContentView(R.layout.activity_main);
        // Must precede setupNavigation, because switchFragment calls highlightTab, which uses
        // these tab buttons.
        findTabButtons();

        // register token fetcher for OneMap
        TokenManager tokenManager = new TokenManager(this);
        // The token is registered with a lifetime of 24 × 3600 × 1000 = 86,400,000 ms, one day,
        // which still fits in an int.
        tokenManager.registerTokenNamed("OneMap", "OneMapTokenFetcher", 24 * 3600 * 1000);

        // A recreated activity gets its tab tag back here, so setupNavigation reuses the restored
        // fragments instead of adding new ones.
        if(savedInstanceState!= null)
        {
            currentTag = savedInstanceState.getString("lastFragTag");
        }

        setupNavigation();

        ImageView imageView = findViewById(R.id.imageView1);
        prefs = EncryptedPrefs.getPreferences(this);
        // prefs is assigned only here, after setupNavigation. Nothing before this line may read
        // it.
        prefs.edit().remove("appWasLoading").apply();
        rescuerId = prefs.getString("id2", "");
        isPushRegistered = prefs.getBoolean("isPushRegistered", false);
        // The "-1" id marks a guest session, which disables location reporting, the cases tab and
        // several menu items.
        isGuest =  rescuerId.equals("-1");

        // When neither location permission is granted, a disclosure dialog comes first, and its OK
        // button requests location along with the rest. Otherwise only the remaining permissions
        // are requested.
        if (
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                !=  PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                !=  PackageManager.PERMISSION_GRANTED))
        {
            // Any dialog still open from DialogHelper is dismissed, so the disclosure does not
            // appear behind it.
            if (DialogHelper.getDialog() != null && DialogHelper.getDialog().isShowing()) {
                DialogHelper.getDialog().dismiss();
            }

            DialogHelper.showDialog(this, "Location Collection Disclosure", getString(R.string.location_collection_disclosure), getString(R.string.ok), (dialogInterface, i) -> requestLocationPermissions(dialogInterface, i), null, null);
        }
        else {
            requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});
        }

        // The travel mode, push registration, date check and tracking only start for a signed-in
        // user or a guest.
        if (!rescuerId.isEmpty() || isGuest) {
            new TravelModeTask().execute(rescuerId);
            restoreSavedState();
            DateRangeChecker.check(this);
            Tracker.trackEvent("WOGGA Track RescuerID", rescuerId);
        }

        // An intent carrying gotoCase opens straight into the cases tab. Otherwise the dashboard
        // root page is pushed after 500 ms if that tab is still empty.
        if(getIntent().getBooleanExtra("gotoCase", false))
        {
            switchFragment(casesNavigation);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCaseFragment();
                }
            }, 500);   //0.5 second delay
        }
        else
        {
            if (dashboardNavigation.pageStack.size() == 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dashboardFragment = new DashboardFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "Dashboard");
                        bundle.putSerializable("id", PageType.DASHBOARD);
                        dashboardFragment.setArguments(bundle);
                        dashboardNavigation.pushPage(dashboardFragment);

                    }
                }, 500);   //0.5 second delay
            }
        }




        // show mobile update popup for only first login
        if (prefs.getBoolean("firstLogin", true)) {
            // Runs once. It asks for a mobile number and copies the default ringtone preference
            // into the user's ringtone setting, then clears the first-login flag.
            showMobilePrompt();
            prefs.edit().putBoolean("firstLogin", false).apply();
            prefs.edit().putString("userPrefRingtoneUri", prefs.getString("prefsDefaultUri", "")).apply();
        }

        // show tutorial page for only first login
        if (!prefs.getBoolean("PREFS_SHOW_TUTORIAL", false)) {
            // The tutorial is opened once. Its result comes back to onActivityResult with request
            // code 102.
            openTutorial();
            prefs.edit().putBoolean("PREFS_SHOW_TUTORIAL", true).apply();
        }

        setupSlideMenu();
        updateMediaItemVisibility();
        updateFeedbackItemVisibility();

        // Poll rescuer profile for the alerts and personal info
        new ProfileTask().execute();
        new Handler().postDelayed(this::loadLampData, 3000);
        // Must come after setupSlideMenu; a media notification's View button clicks a menu item
        // created there.
        handleIntentExtras(this.getIntent());
        // Only created here and registered in onResume, which always follows onCreate.
        locationReceiver = new LocationReceiver();
        RescuerApplication.getInstance().registerDownloadReceiver();

        new MediaListTask(this).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.logInfo("MainActivity OnStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resets the last poll time to 0 so the next instance polls at once. It unregisters the
     * download receiver unless a download is still running, and dismisses any open DialogHelper
     * dialogs. Failures are logged, not thrown.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            AppPrefs.getInstance().setLastCallPoll(0L);
            if (!DownloadHelper.isDownloadRunning()) {
                RescuerApplication.getInstance().unregisterDownloadReceiver();
            }

            if (DialogHelper.getDialog() != null && DialogHelper.getDialog().isShowing()) {
                DialogHelper.getDialog().dismiss();
            }
            if(DialogHelper.getSecondaryDialog() != null && DialogHelper.getSecondaryDialog().isShowing()) {
                DialogHelper.getSecondaryDialog().dismiss();
            }
        } catch (Exception e) {
            Logger.logError("Exception MainActivity Destroy " + e.getMessage());
        }
    }

    /**
     * Only "AED", "Cases", "Dashboard" and "Proactive" change icons. Any other tag, such as
     * "Profile", leaves the tab images as they are.
     */
    private void highlightTab(String tag) {
        switch (tag) {
            case "AED":
                aedTab.setImageResource(R.drawable.aed_active);
                dashTab.setImageResource(R.drawable.dashboard);
                pastReportsTab.setImageResource(R.drawable.acase);
                proactiveTab.setImageResource(R.drawable.takephoto_off);
                break;
            case "Cases":
                aedTab.setImageResource(R.drawable.aed);
                dashTab.setImageResource(R.drawable.dashboard);
                pastReportsTab.setImageResource(R.drawable.acase_active);
                proactiveTab.setImageResource(R.drawable.takephoto_off);
                break;
            case "Dashboard":
                dashTab.setImageResource(R.drawable.dashboard_active);
                aedTab.setImageResource(R.drawable.aed);
                pastReportsTab.setImageResource(R.drawable.acase);
                proactiveTab.setImageResource(R.drawable.takephoto_off);
                break;
            case "Proactive":
                aedTab.setImageResource(R.drawable.aed);
                dashTab.setImageResource(R.drawable.dashboard);
                pastReportsTab.setImageResource(R.drawable.acase);
                proactiveTab.setImageResource(R.drawable.takephoto_on);
                break;
        }
    }

    /**
     * Looks up the tab buttons and revisit-hint views and gives each tab the press animation. The
     * tutorial image is looked up but not used here.
     */
    protected void findTabButtons() {
        bystandersTab = findViewById(R.id.btn_tab_bystanders);
        aedTab = findViewById(R.id.btn_tab_aed);
        pastReportsTab = findViewById(R.id.btn_tab_past_reports);
        proactiveTab = findViewById(R.id.btn_tab_proactive);
        dashTab = findViewById(R.id.btn_tab_dash);
        ImageView tutorialImage = findViewById(R.id.imageViewTutorial);
        revisitDialogView = findViewById(R.id.revisitDialogView);
        revisitDialog = findViewById(R.id.revisitDialog);
        applyTabAnimations(bystandersTab);
        applyTabAnimations(aedTab);
        applyTabAnimations(dashTab);
        applyTabAnimations(pastReportsTab);
        applyTabAnimations(proactiveTab);
    }

    /**
     * The touch listener consumes presses. On DOWN it dims the view to half alpha; on UP it
     * restores full alpha and fires performClick, which runs the button's click handler. Other
     * actions return false.
     */
    protected void applyTabAnimations(View view) {
        final Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tab_fade_out);
        final Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tab_fade_in);

        //When the menu item is touched
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // When pressed, fade out and dim
                    v.startAnimation(fadeOut);
                    v.setAlpha(0.5f);
                    return true;
                } else if (action == MotionEvent.ACTION_UP) {
                    // When released, fade back in and trigger the click
                    v.startAnimation(fadeIn);
                    v.setAlpha(1f);
                    v.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Guests get a sign-up prompt, and signed-in users get the fire options sheet.
     */
    public void onProactiveClicked(View view) {
        if(isGuest) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Notifications").setMessage("This menu is not available, please sign up.").setNegativeButton(R.string.cancel, null).setPositiveButton("Sign up", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(getApplication(), LoginRescuer.class);
                    startActivity(intent);

                }
            }).show();
        }
        else
        {
            showFireOptionsDialog();
        }
    }

    /**
     * Any URL containing ".pdf" anywhere goes to an external viewer. Every other URL opens in the
     * in-app web screen, scaled to fit.
     */
    public void openLink(String title, String url) {
        if (url.contains(".pdf"))
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        else {
            Intent intent = new Intent(this, InternalWebActivity.class);
            intent.putExtra("TAG_INTERNAL_WEB_TITLE", title);
            intent.putExtra("TAG_INTERNAL_WEB_URL", url);
            intent.putExtra("TAG_IS_FIT_CONTENT", true);
            startActivity(intent);
        }
    }

    /**
     * Request code 102 is what onActivityResult checks to detect that the tutorial has finished.
     */
    public void openTutorial() {
        Intent intent = new Intent(this, MainFunctionTutorialActivity.class);
        intent.putExtra("From_Intent", "MainActivity");
        startActivityForResult(intent, 102);
    }

    /**
     * Does nothing while prefs is still null, that is, before onCreate has opened the preferences.
     */
    public void clearAdvisoryFlag() {
        if (prefs != null) {
            prefs.edit().putBoolean("closeCaseAdvisory", false).apply();
        }
    }

    /**
     * Tries the store app's market URI first and falls back to the web page when no activity can
     * handle it.
     */
    public void openPlayStore() {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (
                ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Makes newFrag the only entry on fragmentStack. The previous tab is hidden, told its top page
     * closed and popped before the new one is pushed, shown and highlighted. A request for the tab
     * already on top returns early.
     */
    public void switchFragment(Fragment newFrag) {
        if (fragmentStack.size() > 0 && fragmentStack.lastElement().getTag() == newFrag.getTag()) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_up_from_bottom, R.anim.slide_down_from_top, R.anim.slide_up_from_bottom, R.anim.slide_down_from_top);
        if (fragmentStack.size() > 0) {
            ft.hide(fragmentStack.lastElement());
            ((NavigationFragment) fragmentStack.lastElement()).notifyTopPageClosed();
            fragmentStack.pop();
        }
        fragmentStack.push(newFrag);
        ((NavigationFragment) fragmentStack.lastElement()).selectLeftTab();
        ft.show(newFrag);
        ft.commit();
        highlightTab(newFrag.getTag());
    }

    /**
     * On a fresh start, this creates the four tab containers, each in its own layout slot and tag.
     * After recreation it finds the restored ones by tag. All four are hidden in one transaction,
     * then switchFragment shows the active tab.
     */
    public void setupNavigation() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        NavigationFragment activeFragment = null;
        if (currentTag != null) {
            casesNavigation = (NavigationFragment) getSupportFragmentManager().findFragmentByTag("Cases");
            aedNavigation = (NavigationFragment) getSupportFragmentManager().findFragmentByTag("AED");
            dashboardNavigation = (NavigationFragment) getSupportFragmentManager().findFragmentByTag("Dashboard");
            profileNavigation = (NavigationFragment) getSupportFragmentManager().findFragmentByTag("Profile");
            // The active tab is found by the saved tag. On a fresh start it is always the
            // dashboard.
            activeFragment = (NavigationFragment) getSupportFragmentManager().findFragmentByTag(currentTag);
        } else {
            // Create navigation views
            casesNavigation = new NavigationFragment();
            profileNavigation = new NavigationFragment();
            dashboardNavigation = new NavigationFragment();
            aedNavigation = new NavigationFragment();
            activeFragment = dashboardNavigation;
            ft.add(R.id.fragment_content, dashboardNavigation, "Dashboard");
            ft.add(R.id.fragment_content2, casesNavigation, "Cases");
            ft.add(R.id.fragment_content3, aedNavigation, "AED");
            ft.add(R.id.fragment_content4, profileNavigation, "Profile");
        }
        ft.hide(aedNavigation);
        ft.hide(dashboardNavigation);
        ft.hide(casesNavigation);
        ft.hide(profileNavigation);
        ft.commit();
        switchFragment(activeFragment);
    }

    /**
     * Redraws the buttons of the visible tab, but only when that tab has at least one page. It is
     * called after config or travel mode changes.
     */
    public void refreshNavigationPageIfAny() {
        final NavigationFragment navigationFragment = ((NavigationFragment) getVisibleFragment());
        if (navigationFragment != null) {
            if (navigationFragment.pageStack.size() > 0) {
                navigationFragment.updateButtons();
            }
        }
    }

    /**
     * Returns the first visible fragment in the fragment manager's list, or null when none is
     * visible.
     */
    public Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * The caller's label goes on the negative button, which just closes the dialog.
     */
    public void showSettingsDialog(String title, String message, String posLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setNegativeButton(posLabel, null).setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).show();
    }

    /**
     * Handles three request codes: 1 marks the provider-install retry, 516 re-checks GPS, and 102
     * handles the tutorial result. Every result is then forwarded to SettingsTabFragment when it
     * is the top page of the current tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {
            resumeFromPermission = true;
        }
        if (requestCode == 516) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // When GPS is still off after the settings screen returns, LocationHelper is asked to
            // open location settings again.
            if (!isGPSEnabled) {
                LocationHelper.openLocationSettings(this);
            }
        }
        if (requestCode == 102) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                String fromIntent = bundle.getString("From_Intent");
                if (fromIntent != null && fromIntent.equals("FinishTutorial")) {
                    // Shows the tutorial-revisit hint once, placed below the dashboard's left
                    // button at the parent's end edge. When that button's height is still 0,
                    // nothing is shown and the flag stays unset, so a later pass can try again.
                    boolean isDialogDisplayed = prefs.getBoolean("ONBOARDING_REVISIT_DIALOG_DISPLAYED", false);
                    if (!isDialogDisplayed) {
                        toggleSlideMenu(false);
                        int viewWidth = (int) this.getResources().getDimension(R.dimen.revisit_dialogue_width);
                        int viewHeight = (int) this.getResources().getDimension(R.dimen.revisit_dialogue_height);
                        RelativeLayout.LayoutParams revisitIconParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
                        revisitIconParams.topMargin = dashboardNavigation.getLeftButtonHeight();
                        revisitIconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        revisitDialog.setLayoutParams(revisitIconParams);
                        if (revisitIconParams.topMargin != 0) {
                            revisitDialogView.setVisibility(View.VISIBLE);
                            prefs.edit().putBoolean("ONBOARDING_REVISIT_DIALOG_DISPLAYED", true).apply();
                        }
                    }
                }
            }
        }

        if (fragmentStack.size() > 0) {
            NavigationFragment navigationFragment = (NavigationFragment) fragmentStack.peek();
            if (!navigationFragment.pageStack.isEmpty()) {
                PageFragment pageFragment = navigationFragment.pageStack.peek();
                if(pageFragment instanceof SettingsTabFragment)
                {
                    pageFragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    /**
     * Requests the given permissions. When they are granted, it installs ringtones, checks Play
     * services and restores the saved location. On Android 10 (Q) and newer it asks separately for
     * background location, and it opens the location settings request when GPS is off.
     */
    public void requestAppPermissions(String[] permissions) {
        requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                new RingtoneInstaller(MainActivity.this).installDefaultRingtones();
                PlayServicesUtils.ensurePlayServices(MainActivity.this);
                restoreLastLocation();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    requestBackgroundLocation();
                }
                if (!LocationHelper.isGpsEnabled(MainActivity.this)) {
                    LocationHelper.requestLocationSettings(MainActivity.this);
                }
            }

            @Override
            public void onDenied() {
                // On denial or a blocked request, the app still ensures Play services, so the rest
                // of the app can run.
                showPermissionDialog("Permission required", "MyResponder needs these permissions, please enable the settings to use this apps");
                PlayServicesUtils.ensurePlayServices(MainActivity.this);
            }

            @Override
            public void onPermissionBlocked(String tag) {
                showPermissionDialog("Permission required", "MyResponder needs these permissions, please enable the settings to use this apps");
                PlayServicesUtils.ensurePlayServices(MainActivity.this);
            }
        }, permissions);
    }

    private void logSecurityProviderMissing() {
        Logger.logError("Google Security Provider is not installed");
    }

    @Override
    public void onProviderInstalled() {
        Logger.logError("Google Security Provider is installed");
    }

    /**
     * A user-resolvable failure shows the Play services dialog with request code 1, which
     * onActivityResult turns into a retry on the next post-resume. Any other failure, or
     * cancelling that dialog, is only logged.
     */
    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if (googleApiAvailability.isUserResolvableError(errorCode)) {
            //Show dialog to user and wait for action on the dialog.
            googleApiAvailability.showErrorDialogFragment(this, errorCode, 1,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            logSecurityProviderMissing();
                        }
                    });
        } else {
            logSecurityProviderMissing();
        }
    }

    /**
     * Pairs with onPause: the location receiver is registered before super.onResume, and the saved
     * tab, foreground flag and data refresh are restored each time.
     */
    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("sg.gov.jalranix.rescuer.broadcast"));
        super.onResume();
        // A number may have been entered elsewhere while the activity was paused, so the prompt is
        // hidden once one is stored.
        if (!prefs.getString("rescuerMobile", "").equals("")) {
            findViewById(R.id.fragment_update_mobile_dialog).setVisibility(View.GONE);
        }
        if (callPlaced) {
            showLocationDialog();
            callPlaced = false;
        }
        isForeground = true;
        prefs.edit().remove("CloseFeedback").putBoolean("appForeground", true).apply();

        if (!isGuest) {
            Intent intent = PollScreenActivity.createIntent(this, PollScreenActivity.NextScreen.Main, true);
            if (intent != null) {
                // Signed-in users get the poll screen at most once per 10,000 ms. For example, a
                // poll at t followed by a resume at t+8000 starts nothing, while a resume at
                // t+12000 starts it again. onDestroy resets the value to 0, so the next launch
                // always polls.
                if ((AppPrefs.getInstance().getLastCallPoll() == null) || (new Date().getTime() - AppPrefs.getInstance().getLastCallPoll() > 10000)) {
                    AppPrefs.getInstance().setLastCallPoll(new Date().getTime());
                    startActivity(intent);
                }
            }
        }

        // The preference written in onPause overrides the tag restored from the instance state.
        currentTag = prefs.getString("lastFragTag", currentTag);

        if(currentTag!= null)
        {
            if (currentTag.equals("Cases")) {
                if (casesNavigation != null) {
                    (casesNavigation).selectLeftTab();
                }
            }
        }

        // These three refreshes run on every resume, not only the first.
        new VersionCheckTask().execute();
        new ConfigTask().execute();
        new LoadEntriesTask(RescuerApplication.getInstance()).execute();
        // From here on, push events reach this activity through the CaseUpdateListener callbacks.
        NotificationDispatcher.getInstance().setListener(this);

        if(newAnnouncementPending)
        {
            // The 1200 ms delay gives the dashboard time to push its root page before the
            // announcement is shown.
            new Handler().postDelayed(this::showPendingAnnouncement, 1200);
        }

        // getIntent still returns the launch intent, because onNewIntent does not call setIntent.
        // Only a launch from a finished tutorial can show the revisit hint here.
        Intent intent = this.getIntent();
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            String fromIntent = bundle.getString("From_Intent");
            if (fromIntent != null && fromIntent.equals("FinishTutorial")) {
                boolean isDialogDisplayed = prefs.getBoolean("ONBOARDING_REVISIT_DIALOG_DISPLAYED", false);
                if (!isDialogDisplayed) {
                    toggleSlideMenu(false);
                    int viewWidth = (int) this.getResources().getDimension(R.dimen.revisit_dialogue_width);
                    int viewHeight = (int) this.getResources().getDimension(R.dimen.revisit_dialogue_height);
                    RelativeLayout.LayoutParams revisitIconParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(viewWidth, viewHeight));
                    revisitIconParams.topMargin = dashboardNavigation.getLeftButtonHeight();
                    revisitIconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    revisitDialog.setLayoutParams(revisitIconParams);
                    if (revisitIconParams.topMargin != 0) {
                        revisitDialogView.setVisibility(View.VISIBLE);
                        prefs.edit().putBoolean("ONBOARDING_REVISIT_DIALOG_DISPLAYED", true).apply();
                    }
                }
            }
        }
    }

    /**
     * Skipped when the activity is closing. Otherwise the dialog work is moved onto the UI thread.
     */
    private void showPendingAnnouncement() {
        if (!isFinishing()) {
            runOnUiThread(this::showPendingNotification);
        }
    }

    /**
     * Runs only when the dashboard tab holds a page. It switches to the dashboard, closes any open
     * dialogs and shows the announcement on the first child page. If there is no page yet, the
     * pending flag stays set for a later resume.
     */
    private void showPendingNotification() {
        if(dashboardNavigation.getChildFragmentManager().getFragments().size() > 0 ){
            switchFragment(dashboardNavigation);
            if(messageDialog != null)
            {
                messageDialog.dismiss();
            }
            if(DashboardFragment.getNotificationDialog() != null)
            {
                DashboardFragment.getNotificationDialog().dismiss();
            }
            ((DashboardFragment)dashboardNavigation.getChildFragmentManager().getFragments().get(0)).showNotificationDialog();
            newAnnouncementPending = false;
        }
    }

    /**
     * Fetches a new token when the device is not yet registered or no token is stored, and only
     * when Play services are available.
     */
    private void registerPushIfNeeded() {
        boolean needsRefresh = !isPushRegistered || !AppPrefs.getInstance().isTokenStore();
        if (needsRefresh && PlayServicesUtils.isPlayServicesAvailable(this)) {
            registerFirebaseToken();
        }
    }

    /**
     * Unregisters the receiver, marks the app as in the background, and saves the current tab to
     * the preferences that onResume reads. The cases tab is told its top page has closed.
     */
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onPause();
        isForeground = Boolean.FALSE;
        prefs.edit().putBoolean("appForeground", false).apply();
        prefs.edit().putString("lastFragTag", currentTag).apply();
        if (currentTag!= null && currentTag.equals("Cases")) {
            if(casesNavigation != null)
            {
                casesNavigation.notifyTopPageClosed();
            }
        }
    }

    /**
     * An intent without extras leaves the pending state unchanged. The onResume that follows picks
     * up any announcement flag set here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            handleIntentExtras(intent);
        }
    }


    /**
     * Background location is requested on its own, after the foreground grant;
     * requestAppPermissions only calls this on Android 10 (Q) and newer. A denial shows the
     * explanation dialog.
     */
    private void requestBackgroundLocation() {
        requestPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied() {
                showPermissionDialog("Permission required", "MyResponder needs these permissions, please enable the settings to use this apps");
            }

            @Override
            public void onPermissionBlocked(String operationTag) {
            }
        }, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * Uses the same gate as onCreate and runs push registration on the UI thread.
     */
    public void restoreSavedState() {
        if (!rescuerId.isEmpty() || isGuest) {

            runOnUiThread(this::registerPushIfNeeded);
        }
    }
}
