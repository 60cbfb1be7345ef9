// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient
// (play-services-location). It hands on to the platform's LocationManager (gps and network providers),
// so a run or a test sets the device's location there (e.g. Robolectric's ShadowLocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.tasks.TaskImpl;
import app.tasks.listener.Task;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final Map<LocationCallback, List<LocationListener>> LISTENERS = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the gps and network providers, or null. */
    static Location lastKnown(LocationManager manager) {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getAllProviders().contains(provider) ? manager.getLastKnownLocation(provider) : null;
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public Task<Location> getLastLocation() {
        TaskImpl<Location> task = new TaskImpl<>();
        try {
            task.setResult(lastKnown(locationManager));
        } catch (SecurityException e) {
            task.setException(e);
        }
        return task;
    }

    /** Fixes come no faster than the fastest interval and only after the smallest displacement. */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        List<LocationListener> listeners = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            LocationListener listener = new LocationListener() {
                @Override public void onLocationChanged(Location location) {
                    // Each provider's fix is passed on by itself, so one callback can get gps and
                    // network fixes in turn, while Play services passes fused fixes.
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
                @Override public void onStatusChanged(String p, int status, Bundle extras) { }
                @Override public void onProviderEnabled(String p) { }
                @Override public void onProviderDisabled(String p) { }
            };
            // Priority and interval are not read here, and the platform is asked for fixes at the
            // fastest interval; Play services aims for the interval and treats the fastest
            // interval only as a cap.
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                    request.getSmallestDisplacement(), listener, looper);
            listeners.add(listener);
        }
        synchronized (LISTENERS) {
            LISTENERS.put(callback, listeners);
        }
    }

    public void removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> listeners;
        synchronized (LISTENERS) {
            listeners = LISTENERS.remove(callback);
        }
        if (listeners != null) {
            for (LocationListener listener : listeners) {
                locationManager.removeUpdates(listener);
            }
        }
    }
}
