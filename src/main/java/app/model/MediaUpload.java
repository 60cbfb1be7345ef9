/*
 * Describes one file to upload: its MIME type, file name, caption and an optional position.
 */
package app.model;

import android.location.Location;

public class MediaUpload {

    private String Mime;
    private String GeolocationLat;
    private String GeolocationLon;
    private String Caption;
    private String FileName;

    public String getFileName() {
        return FileName;
    }

    public String getMime() {
        return Mime;
    }

    public MediaUpload(String mime, String fileName, String caption, Location location) {
        Mime = mime;
        FileName = fileName;
        Caption = caption;
        // A null location leaves both geolocation fields null; otherwise each double becomes text
        // through String.valueOf, so a latitude of 1.5 is stored as "1.5".
        if (location != null) {
            GeolocationLat = String.valueOf(location.getLatitude());
            GeolocationLon = String.valueOf(location.getLongitude());
        }
    }
}
