// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse (play-services-location):
// the answer of a settings check that found location on.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
