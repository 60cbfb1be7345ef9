/*
 * Implements a LocationTracker on top of the Play services fused location client. fetchLocation is
 * the entry point: it stores the context, builds the client and a callback, configures the shared
 * LocationRequest, asks for the last known fix and calls restartService. Each fix delivered to the
 * callback goes to onNewLocation, then either to a one-off LocationBackgroundTask for a pinged
 * case or to a LocationUploadTask. The request and the callback are static, so all instances share
 * them. mFusedLocationClient is set only by fetchLocation or returnCurrentLocation, so one of them
 * must run before requestLocationUpdate or removeLocationUpdates.
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import app.common.Logger;

import app.util.EncryptedPrefs;

import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class GMSLocationService extends LocationTracker{
    private static final String TAG = "GMSLocationService";
    /**
     * Created lazily by createLocationRequest or setConfigSetting, so the two can run in either
     * order.
     */
    private static LocationRequest mLocationRequest;
    public FusedLocationProviderClient mFusedLocationClient;
    private static LocationCallback mLocationCallback;
    /**
     * Filled asynchronously by getLastLocation. It keeps its previous value (null at first) until
     * a successful non-null result arrives.
     */
    private Location mLocation;

    /**
     * Starts an asynchronous last-location query and returns at once; the listener stores a
     * non-null result in mLocation later. A SecurityException is caught and the stored fix is left
     * unchanged.
     */
    private void getLastLocation() {
        try {
            Logger.logError("Get Last Location");
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener( task -> {
                        Logger.logError("Get Last Location Callback");
                        if (task.isSuccessful() && task.getResult() != null) {
                            Logger.logError("Get Last Location Callback Successful");
                            mLocation = task.getResult();
                        }
                        else{
                            Logger.logError("Get Last Location Callback fail");

                        }
                    });
        } catch (SecurityException e) {
            Logger.logError("Get Last Location Callback fail Exception");

            new StringBuilder().append("Lost location permission.").append(e);
        }
    }

    @Override
    public void createLocationRequest(boolean onPing) {
        Logger.logError("Create Location Request onPing: "+(onPing));

        if(mLocationRequest==null){
            mLocationRequest = new LocationRequest();
        }

        // Driving mode: 600000 ms (10 min) interval, 10000 ms (10 s) fastest, and 0 m clears the
        // displacement that walking mode sets. Walking mode: 300000 ms (5 min), 60000 ms (1 min)
        // and 100 m.
        if(shouldUpdateFast())
        {
            Logger.logError("Driving Mode");
            setConfigSetting("BALANCED", 600000, 10000, 0);
        }
        else{
            Logger.logError("Walking Mode");
            setConfigSetting("BALANCED", 300000, 60000, 100);

        }
        // After the mode's BALANCED settings, so an accepted case or a ping keeps HIGH accuracy.
        setHighAccuracyForCase(onPing);
    }

    @Override
    public void fetchLocation(final Context context) {
        Logger.logError("GMSLocationService fetch location");
        // mContext, onPing and caseID are not declared here, so they come from the LocationTracker
        // hierarchy.
        mContext = context;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // The callback is built once per fetchLocation and captures the context.
        // requestLocationUpdate registers this instance and removeLocationUpdates unregisters it,
        // because the fused client removes updates by callback identity.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Logger.logError("GMSLocationService fetch location callback ");
                // onNewLocation runs for every fix, before the upload path is chosen.
                onNewLocation(locationResult.getLastLocation(),context);
                    // A ping for a case sends one LocationBackgroundTask with the stored gps status (the
                    // string "null" if unset). caseID is then cleared, so later fixes go to
                    // LocationUploadTask.
                    if(onPing && caseID!=null) {
                        Logger.logError("GMSLocationService fetch location callback 1 ");

                        String  gpsStatus= EncryptedPrefs.getPreferences(RescuerApplication.getInstance()).getString("gpsStatus", "null");
                       new LocationBackgroundTask(locationResult.getLastLocation(),gpsStatus, caseID, "A").execute();
                       caseID = null;
                    }
                    else {
                        Logger.logError("GMSLocationService fetch location callback 2 ");

                        new LocationUploadTask(locationResult.getLastLocation()).execute();
                    }
            }
        };
        // Order: the request is configured with onPing false, mLocation is seeded asynchronously,
        // the notification channel is created, and then restartService runs with no ping and no
        // case.
        createLocationRequest(false);
        getLastLocation();
        createNotificationChannel(context);
        restartService(false,null);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void removeLocationUpdates(){
        Logger.logError("RemoveLocation Update");
        try {
            // If this succeeds, the requesting flag is cleared. Any exception, including a null
            // client before fetchLocation has run, sets the flag back to true instead.
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            LocationPrefs.setRequestingLocationUpdates(mContext, false);
            // MyLocationServices passes itself to fetchLocation, so removing updates stops that
            // service; MyLocationServices.requestLocationUpdates starts it again afterwards.
            if(mContext!=null && mContext instanceof Service) {
                ((Service) mContext).stopSelf();
            }
        } catch (Exception e) {
            LocationPrefs.setRequestingLocationUpdates(mContext, true);
            new StringBuilder().append("Lost location permission. Could not remove updates. ").append(e);
            Logger.logError("RemoveLocation Update fail");

        }
    }

    @Override
    public void requestHuaweiUpdateWithCallback(Activity activity){

        // Only logs; this tracker does nothing else here.
        Logger.logError("requestHuaweiUpdateWithCallback");
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestLocationUpdate()
    {

        Logger.logError("Request Location Update");

        // Registers the shared callback with whatever settings mLocationRequest holds now, and
        // delivers results on the main looper.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                Looper.getMainLooper());
    }




    @Override
    @SuppressLint("MissingPermission")
    public Location returnCurrentLocation(final Context context)
    {
        // Returns mLocation as it stands, because getLastLocation completes later. A fresh
        // instance, as made by MyLocationServices.getLocation, therefore returns null, and the new
        // fix only lands in mLocation for a later call.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        getLastLocation();
        return mLocation;
    }

    @Override
    public void setConfigSetting(String priority , long interval ,long  fastestInterval ,  float displacement){
        Logger.logError("setConfigSetting "+priority+" "+interval+" "+fastestInterval+" "+displacement);
        if(mLocationRequest==null){
            mLocationRequest = new LocationRequest();
        }

        // Priority strings other than "HIGH" and "BALANCED" leave priorityCode at 0 and keep the
        // request's current priority.
        int priorityCode = 0;
        switch (priority) {
            case "HIGH":
                priorityCode = LocationRequest.PRIORITY_HIGH_ACCURACY;
                break;
            case "BALANCED":
                priorityCode = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                break;
        }
        if (priorityCode != 0) {
            mLocationRequest.setPriority(priorityCode);
        }
        // The interval and fastest interval are always applied, in milliseconds.
        mLocationRequest.setInterval(interval);
        mLocationRequest.setFastestInterval(fastestInterval);

        // Passing -1 leaves the current smallest displacement unchanged, while 0 (driving mode)
        // sets it to zero.
        if(displacement!=-1) {
            mLocationRequest.setSmallestDisplacement(displacement);
        }
    }
}
