/*
 * Location helpers: asking the user to turn on high-accuracy location, reading a fix from the
 * app's location service or from LocationManager's cached fixes, a great-circle distance, a GPS
 * check, and two small string utilities. requestLocationSettings and openLocationSettings both
 * start their screens with request code 516, so the calling activity's result handler gets the
 * same code from either.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import app.common.PlayServicesUtils;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class LocationHelper {

    /**
     * Checks the device settings against a high-accuracy request and shows the system dialog when
     * they fall short in a way the user can fix. Other failures and a successful check do nothing
     * further.
     */
    public static void requestLocationSettings(final Activity activity) {
        final GoogleApiClient apiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .build();
        // The client is disconnected in the completion listener once the check finishes, whether
        // it succeeded or not.
        apiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds, 10 s normal and 5 s fastest; here they only shape the
        // settings check, because this method requests no updates.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build()).addOnCompleteListener(task -> {
                apiClient.disconnect();
                if (!task.isSuccessful() && task.getException() instanceof ApiException) {
                    ApiException ex = (ApiException) task.getException();
                    if (ex.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        // Location settings are not satisfied. But could be fixed by showing the
                        // user a dialog.
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) ex;
                            resolvableApiException.startResolutionForResult(activity, 516);
                        } catch (IntentSender.SendIntentException sendEx) {
                            // Ignore the error.
                        }
                    }
                }
        });

    }

    /**
     * Uses the Play services provider when Play services are available and the other named
     * provider otherwise; any exception leaves the result null.
     */
    public static Location getServiceLocation(Context context){

        Location location = null;

        try {
            if(PlayServicesUtils.isPlayServicesAvailable(context)) {
                location = RescuerApplication.getInstance().getLocationServices().getLocation("GMSLocationService");
            } else {
                location = RescuerApplication.getInstance().getLocationServices().getLocation("HuaweiLocationService");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Needs fine or coarse location permission plus INTERNET, otherwise returns null. With both
     * network and GPS enabled it prefers the GPS fix unless the network fix is newer: GPS at time
     * 1000 and network at 2000 returns the network fix. With only one provider enabled it returns
     * that provider's cached fix, and with neither it returns null.
     */
    public static Location getLastKnownLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location bestLocation = null;

        if (locationManager != null && (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                && ContextCompat.checkSelfPermission(context, "android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                    bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null &&
                            (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getTime() > locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER).getTime())) {
                        bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                } else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                    bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

            } else {
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                    bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                        locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                    bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        }
        return bestLocation;
    }

    /**
     * Splits on every comma. Java's split drops trailing empty strings, so "a,,b," gives a, an
     * empty string and b; a null argument throws.
     */
    public static String[] splitCsv(String csv) {
        return csv.split(",");
    }

    /**
     * Reads from the store returned by EncryptedPrefs and returns the empty string when the key is
     * absent.
     */
    public static String getStringPref(String pref, Context context){
        return EncryptedPrefs.getPreferences(context).getString(pref,"");
    }

    /**
     * Haversine distance in metres on a sphere of radius 6371 km. Example: two points 1 degree of
     * latitude apart on one meridian give dlat 0.017453 rad, a about 0.0000762, c 0.017453 and d
     * about 111.19 km, so about 111,195 m.
     */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dlat = Math.toRadians(lat1 - lat2);
        double dlng = Math.toRadians(lng1 - lng2);
        double a = Math.sin(dlat / 2) * Math.sin(dlat / 2) + Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lat1)) * Math.sin(dlng / 2) * Math.sin(dlng / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double d = 6371 * c;

        // Convert km to m
        d = d*1000;

        // The square root of the square is the absolute value of d.
        return Math.sqrt(Math.pow(d, 2));
    }

    /**
     * Looks only at the GPS provider, so location that is network-only counts as disabled.
     */
    public static boolean isGpsEnabled(Context context) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return false;
            }
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Uses startActivityForResult, so the result returns to this activity; callers can re-check
     * with isGpsEnabled when it comes back.
     */
    public static void openLocationSettings(Activity activity) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 516);
    }
}
