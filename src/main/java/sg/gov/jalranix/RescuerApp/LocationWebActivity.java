/*
 * Hosts a map screen where the user picks a location, either for the current report or for one of
 * three numbered subscription slots. onCreate binds the navigation bar, creates the map fragment,
 * swaps it into the content container and reads an optional locationKey extra. setLocation is the
 * only place the chosen point and name are stored, so Done sends whatever was last passed to it,
 * or nulls if nothing was. Done always copies the point to the shared ReportCache; with a slot key
 * it also stores a LocationSubscription and uploads all three slots in one request. While the
 * screen is resumed, a local broadcast receiver moves the map to each location update.
 */
package sg.gov.jalranix.RescuerApp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.ReportCache;
import app.model.LocationSubscription;
import app.rescuer.tasks.LocationUpdateTask;
import app.util.DialogHelper;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import listeners.PermissionCallback;

import androidx.core.content.ContextCompat;

import dashboard.LocationMapFragment;
import dashboard.BaseDashboardActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationWebActivity extends BaseDashboardActivity {
    private LocationMapFragment mapFragment;
    /**
     * Kept as strings, not numbers, and set only by setLocation; they stay null until it is
     * called, which onDoneClicked treats as an empty subscription. locationKey stays null unless
     * the launching intent carries it, and decides whether Done uploads or just closes.
     */
    private String latitude, longitude, locationName, locationKey;
    private ImageButton backButton;
    private TextView doneText, titleText;
    private LocationReceiver locationReceiver;
    /**
     * Must run after bindViews, since it uses titleText, doneText and backButton, and before
     * showFragment, because it creates the fragment that onCreate then shows.
     */
    private void setupNavigation() {
        mapFragment = new LocationMapFragment();
        titleText.setText(R.string.choose_location);
        doneText.setOnClickListener(this::onDoneClicked);
        backButton.setOnClickListener(this::onBackClicked);
    }

    private void bindViews() {
        backButton = findViewById(R.id.btn_navigation_bar_left);
        titleText = findViewById(R.id.txt_navigation_bar_title);
        doneText = findViewById(R.id.txt_navigation_bar_done);
        doneText.setVisibility(View.VISIBLE);
        doneText.setText("Done");

    }

    /**
     * With a slot key, the lat/long text is "lat,long" only when both parts are non-empty, and the
     * status flag uses the same test. For example, "1.3" and "103.8" give "1.3,103.8" and true,
     * while "" and "103.8" give "" and false. Null coordinates store an empty, inactive
     * subscription. Without a key the screen closes at once; with one it stays open and the upload
     * task is started.
     */
    private void onDoneClicked(View v){
        ReportCache.getInstance().setCurrentLatitude(latitude);
        ReportCache.getInstance().setCurrentLongitude(longitude);
        ReportCache.getInstance().setCurrentAddress(locationName);
        if(locationKey!=null){
            if(latitude != null && longitude != null){
                ReportCache.getInstance().putSubscription( locationKey,
                        new LocationSubscription(locationName,
                                (latitude.equals("") || longitude.equals(""))?"":latitude.concat(",").concat(longitude),
                                (!latitude.equals("") && !longitude.equals("")),
                                (locationKey)));
            }else {
                ReportCache.getInstance().putSubscription(locationKey,
                        new LocationSubscription(locationName, "",
                                false, locationKey));
            }
            // Rebuilds the request from every slot in the cache, so the slot just stored goes out
            // together with the other two.
            uploadSubscriptionLocations();
        } else {
            finish();
        }
    }

    private void onBackClicked(View v){
        finish();
    }

    /**
     * Registered only between onResume and onPause, so updates sent while the screen is paused are
     * dropped rather than queued.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra name must match the one the sender uses; a missing extra gives null and
            // the update is ignored.
            Location location = intent.getParcelableExtra("sg.gov.jalranix.rescuer.location");
            if (location != null) mapFragment.showLocation(location.getLatitude(), location.getLongitude());
        }
    }


    /**
     * replace removes any fragment already in the container. commit is asynchronous, so the
     * fragment attaches after onCreate returns.
     */
    protected void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.location_fragment_content, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Flattens the three fixed cache keys into Name, Location and Status fields numbered 1 to 3.
     * An empty slot becomes empty strings and status 0, so the request always has all nine fields.
     * Status is sent as 1 or 0 rather than as a boolean.
     */
    public void uploadSubscriptionLocations(){
        LocationSubscription subscriptionLoc1;
        LocationSubscription subscriptionLoc2;
        LocationSubscription subscriptionLoc3;
        subscriptionLoc1 = ReportCache.getInstance().getSubscription("subscriptionLocation1");
        subscriptionLoc2 = ReportCache.getInstance().getSubscription("subscriptionLocation2");
        subscriptionLoc3 = ReportCache.getInstance().getSubscription("subscriptionLocation3");
        JSONObject params = new JSONObject();
        try {
            params.put("Name1",     subscriptionLoc1 != null                            ? subscriptionLoc1.getAddress() : "");
            params.put("Location1", subscriptionLoc1 != null                            ? subscriptionLoc1.getLatLongText() : "");
            params.put("Status1",   subscriptionLoc1 != null && subscriptionLoc1.isSubscriptionStatus()  ? 1 : 0);
            params.put("Name2",     subscriptionLoc2 != null                            ? subscriptionLoc2.getAddress() : "");
            params.put("Location2", subscriptionLoc2 != null                            ? subscriptionLoc2.getLatLongText() : "");
            params.put("Status2",   subscriptionLoc2 != null && subscriptionLoc2.isSubscriptionStatus()  ? 1 : 0);
            params.put("Name3",     subscriptionLoc3 != null                            ? subscriptionLoc3.getAddress() : "");
            params.put("Location3", subscriptionLoc3 != null                            ? subscriptionLoc3.getLatLongText() : "");
            params.put("Status3",   subscriptionLoc3 != null && subscriptionLoc3.isSubscriptionStatus()  ? 1 : 0);
        } catch (JSONException e) {
            // If a put fails, the error is only logged and the partly filled object is still sent
            // below.
            ErrorLogger.logException(getClass().getSimpleName(), e);
        }
        new LocationUpdateTask(this).execute(params);
    }

    /**
     * Stores the values exactly as given, including null or empty strings; onDoneClicked handles
     * both cases.
     */
    public void setLocation(String latitude, String longitude, String locationName){
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationName = locationName;
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_location);
        bindViews();
        setupNavigation();
        showFragment(mapFragment);
        locationReceiver = new LocationReceiver();
        // Read through getStringExtra, so a missing key leaves locationKey null and Done then only
        // finishes.
        if(getIntent().getExtras()!=null && getIntent().getStringExtra("locationKey")!=null)
           locationKey = getIntent().getStringExtra("locationKey");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered only while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("sg.gov.jalranix.rescuer.broadcast"));
    }


    /**
     * Does nothing if either fine or coarse location is already granted. Otherwise any secondary
     * dialog still on screen is dismissed first, so only the disclosure is shown. The disclosure's
     * OK button leads to the system permission request.
     */
    public void checkLocationPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (DialogHelper.getSecondaryDialog() != null && DialogHelper.getSecondaryDialog().isShowing())
                DialogHelper.getSecondaryDialog().dismiss();
            DialogHelper.showSecondaryDialog(this, "Location Collection Disclosure", getString(R.string.location_collection_disclosure),
                    getString(R.string.ok), this::requestLocationPermission, null, null);
        }
    }

    /**
     * On grant, the location service is refreshed and the map is centred on a saved point. The
     * temporary map position is tried first, then the last rescuer position; if neither is stored,
     * the map is left as is. Denial shows a settings prompt, and messages are ignored.
     */
    private void requestLocationPermission(final DialogInterface dialog, int which) {
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onGranted() {
                RescuerApplication.getInstance().refreshLocationService();
                SharedPreferences preferences = EncryptedPrefs.getPreferences(RescuerApplication.getInstance());
                float mapTempLatitude = preferences.getFloat("mapTempLocationLat", -9999);
                float mapTempLongitude = preferences.getFloat("mapTempLocationLong", -9999);
                float rescuerLocationLatitude = preferences.getFloat("rescuerLocationLat", -9999);
                float rescuerLocationLongitude = preferences.getFloat("rescuerLocationLong", -9999);
                // A stored value is recognised by differing from the -9999 default returned for a
                // missing key; either coordinate being present is enough to pick this pair.
                if (mapTempLatitude != -9999 || mapTempLongitude != -9999){
                    mapFragment.showLocation(mapTempLatitude, mapTempLongitude);
                } else if (rescuerLocationLatitude != -9999 || rescuerLocationLongitude != -9999) {
                    // The Location object only carries the two floats across as doubles; its
                    // provider name is never read.
                    Location lastLocation = new Location("lastLocation");
                    lastLocation.setLatitude(rescuerLocationLatitude);
                    lastLocation.setLongitude(rescuerLocationLongitude);
                    mapFragment.showLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }

            @Override
            public void onDenied() {
                showPermissionDialog("Location Permission required", "MyResponder needs location permissions, please enable the settings to use this apps");
            }

            @Override
            public void onMessage(String s) {

            }
        };
        requestPermissions(permissionCallback, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
