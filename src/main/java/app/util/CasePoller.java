/*
 * Fetches the current case status on a background task, making up to three attempts, and turns the
 * response into listener callbacks. For an open case still pending the rescuer's answer, it first
 * decides whether the case lies within the rescuer's search radius. That check uses the current
 * position or up to three saved locations, and the result is reported back to the server. Case
 * status, rescuer status and case type are then stored in preferences, and the code dispatches on
 * the two statuses. Retries and the final failure path run on the main thread in onPostExecute.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import sg.gov.jalranix.RescuerApp.RescuerApplication;

import app.api.ResponderApi;
import app.common.JsonHelper;
import app.common.Logger;
import app.rescuer.tasks.UpdateRescuerStatusTask;

public class CasePoller {
    /**
     * Attempts left in the current startPolling call, which restores it to 3. Failures leave 2,
     * then 1 (both retried), then 0, which reports onPollFailed.
     */
    int retryCount = 3;
    /**
     * Receives every outcome; bundle is passed through unchanged except where the case is closed
     * as declined or out of range.
     */
    CaseListener listener;
    Context context;
    Bundle bundle;

    SharedPreferences prefs;

    /**
     * Rescuer position used by the range check; it is overwritten on each pending-case update and
     * kept between calls.
     */
    double latitude;
    double longitude;

    public CasePoller(Context context, CaseListener listener, Bundle bundle) {
        this.context = context;
        this.listener = listener;
        this.bundle = bundle;
        this.prefs = EncryptedPrefs.getPreferences(context);
    }

    private void handleCaseUpdate(JSONObject json) {
        if (json != null) {
            Logger.logInfo("PollHelper " + JsonHelper.getInstance().toJson(json));

            String caseStatus = json.optString("CaseStatus", "");
            String rescuerStatus = json.optString("RescuerStatus", "");
            // Defaults to true when absent, and is recomputed only for an open, pending case. For
            // any other status, the server's value (or true) drives the dispatch below.
            boolean isLocInRange = json.optBoolean("LocationInRange", true);

            if (caseStatus.equals("OPN") && json.optString("RescuerStatus", "").equals("PEN")) {
                int rescuerMode = prefs.getInt("rescuerMode", 0);
                // Radius in meters: walk mode 1 defaults to 400 and drive mode 2 to 1500. Any
                // other mode leaves 0, so any positive distance is out of direct range.
                double requiredSearchRadius = 0.0;

                if (rescuerMode == 1) {
                    requiredSearchRadius = prefs.getInt("searchWalkRadius", 400);
                } else if (rescuerMode == 2) {
                    requiredSearchRadius = prefs.getInt("searchDriveRadius", 1500);
                }

                //Check if Location In Range
                Location location = LocationHelper.getServiceLocation(context);
                // Position fallback order: service location, then last known, then stored prefs.
                // The stored floats both default to 0 when absent.
                if(location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }else {
                    location = LocationHelper.getLastKnownLocation(context);
                    if (location != null) {

                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }else {
                        latitude = prefs.getFloat("rescuerLocationLat",0);
                        longitude = prefs.getFloat("rescuerLocationLong",0);
                    }
                }
                // Missing case coordinates default to 0.0.
                double caseLongitude = json.optDouble("Longitude", 0.0);
                double caseLatitude = json.optDouble("Latitude", 0.0);
                double distanceBetweenPoints = LocationHelper.distanceMeters(latitude, longitude, caseLatitude, caseLongitude);

                // Example: in drive mode with radius 1500, a distance of 2000 leads to the
                // saved-location check, while 900 is in range at once. A distance exactly equal to
                // the radius also counts as in range here.
                if (distanceBetweenPoints > requiredSearchRadius) {

                    // Each saved location is a comma-separated string with latitude first and
                    // longitude second; an empty string means no saved location.
                    String[] geoLoc1 = null;
                    if (!LocationHelper.getStringPref("GeoLocation1", context).equals("")) {
                        geoLoc1 = LocationHelper.splitCsv(LocationHelper.getStringPref("GeoLocation1", context));
                    }
                    prefs.getBoolean("GeoLocation1Status", false);
                    String[] geoLoc2 = null;
                    if (!LocationHelper.getStringPref("GeoLocation2", context).equals("")) {
                        geoLoc2 = LocationHelper.splitCsv(LocationHelper.getStringPref("GeoLocation2", context));
                    }
                    String[] geoLoc3 = null;
                    if (!LocationHelper.getStringPref("GeoLocation3", context).equals("")) {
                        geoLoc3 = LocationHelper.splitCsv(LocationHelper.getStringPref("GeoLocation3", context));
                    }

                    // In range if any saved location is present, has its status flag set, and lies
                    // strictly closer than the radius. A saved location exactly at the radius does
                    // not count.
                    isLocInRange = (geoLoc1 != null && prefs.getBoolean("GeoLocation1Status", false)
                            && LocationHelper.distanceMeters(Double.parseDouble(geoLoc1[0]), Double.parseDouble(geoLoc1[1]), caseLatitude, caseLongitude) < requiredSearchRadius)
                            || (geoLoc2 != null && prefs.getBoolean("GeoLocation2Status", false)
                            && LocationHelper.distanceMeters(Double.parseDouble(geoLoc2[0]), Double.parseDouble(geoLoc2[1]), caseLatitude, caseLongitude) < requiredSearchRadius)
                            || (geoLoc3 != null && prefs.getBoolean("GeoLocation3Status", false)
                            && LocationHelper.distanceMeters(Double.parseDouble(geoLoc3[0]), Double.parseDouble(geoLoc3[1]), caseLatitude, caseLongitude) < requiredSearchRadius);

                } else {
                    isLocInRange = true;
                }

                // CaseId is parsed as a long. A missing or non-numeric id throws
                // NumberFormatException, which only a JSONException catch does not cover.
                try {
                    new UpdateRescuerStatusTask(context).execute(new JSONObject()
                            .put("caseId", Long.parseLong(json.optString("CaseId", "")))
                            .put("LocationInRange", isLocInRange));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Saved for every non-null response, before dispatch. A missing CaseStatus is stored
            // as null, rescuerStatus as empty and caseType as -1.
            prefs.edit()
                    .putString(
                            "caseStatus",
                            json.optString("CaseStatus", null)
                    )
                    .putString(
                            "rescuerStatus",
                            rescuerStatus
                    )
                    .putInt(
                            "caseType",
                            json.optInt("CaseTypeId", -1))
                    .apply();

            String status = json.optString("CaseStatus", "");
            switch (status) {
                case "CLD":
                case "CXL":
                    // CaseIsFullScreen defaults to false, so the usual path is onCaseClosed with
                    // the poller's bundle. For either closed status, the case state is then marked
                    // ended and reset.
                    if (!json.optBoolean("CaseIsFullScreen")) {
                        listener.onCaseClosed(json, bundle);
                    } else {
                        listener.onFullScreenClosed();
                    }
                    RescuerApplication.getInstance().getCaseState().setCaseEnded(true);
                    RescuerApplication.getInstance().getCaseState().reset();
                    break;
                case "OPN":
                    switch (rescuerStatus) {
                        case "ARR":
                        case "ACC":
                            // For an accepted or arrived rescuer, stored feedback data is cleared
                            // first. Submitted media then takes precedence over the bundle's
                            // new-media request flag.
                            prefs.edit()
                                    .remove("")
                                    .remove("CASE_FEEDBACK_DATA")
                                    .commit();

                            if (json.optBoolean("MediaSubmitted", false)) {
                                listener.onShowMedia();
                            } else {
                                if (bundle != null && bundle.getBoolean("isRequestNewMedia", false)) {
                                    listener.onRequestNewMedia();
                                } else {
                                    listener.onCaseAccepted();
                                }
                            }
                            break;
                        case "PEN":
                            // If the case is pending and in range, the decline flag is cleared and
                            // the case is reported as pending. If it is out of range, control
                            // falls through to the DEC branch and the case is closed with a null
                            // bundle.
                            if (isLocInRange) {
                                prefs.edit()
                                        .remove("")
                                        .remove("CASE_FEEDBACK_DATA")
                                        .remove("hasDeclinedCase")
                                        .apply();
                                listener.onCasePending(json, bundle);
                                break;
                            }
                            // falls through
                        case "DEC":
                            listener.onCaseClosed(json, null);
                            break;
                        // Any other rescuer status closes the case only when it is out of range.
                        default:
                            if (!isLocInRange) {
                                listener.onCaseClosed(json, null);
                            }
                            break;
                    }
                    break;
                // Any case status other than CLD, CXL or OPN, including an empty one, ends in
                // onShowMedia.
                default:
                    listener.onShowMedia();
                    break;
            }
        }
    }

    /**
     * Resets the attempt count so each call gets three tries, and starts a new chain of tasks.
     */
    public void startPolling() {
        retryCount = 3;
        new PollTask().execute();
    }

    private class PollTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            try {
                return new ResponderApi(context).getCaseStatus();
            } catch (ApiException e) {
                ErrorLogger.logException(PollTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(PollTask.class.getSimpleName(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result == null) {
                if (--retryCount > 0) {
                    new PollTask().execute();
                } else {
                    // After the last failure the listener is notified first, then ERTokenTask is
                    // launched.
                    listener.onPollFailed();
                    new ERTokenTask(context).execute();
                }
            } else {
                // Success goes straight to handleCaseUpdate on the main thread, so location
                // lookups and preference reads also run there.
                handleCaseUpdate(result);
            }
        }
    }

}
