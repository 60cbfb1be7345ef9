/*
 * Packs the registration fields into JSON under the server's field names, posts them through a new
 * ResponderApi, and returns its result.
 */
package sg.gov.jalranix.rescuer.PushNotification;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ResponderApi;
import app.util.ApiException;

/**
 * Registers this device's push token for a rescuer with the server (/api/device/register).
 */
public class PushRegistration {

    private final Context context;

    public PushRegistration(Context context) {
        this.context = context;
    }

    /** True when the server answers Code "0". A null tag is left out of the request. */
    public boolean registerDevice(String rescuerId, String pushToken, String tag, String deviceId, String platform)
            throws JSONException, ApiException {
        JSONObject data = new JSONObject()
                .put("RescuerID", rescuerId)
                .put("PushToken", pushToken)
                .putOpt("Tag", tag)
                .put("DeviceID", deviceId)
                .put("Platform", platform);
        // JSON and API failures propagate to the caller rather than being caught here.
        return new ResponderApi(context).registerDevice(data);
    }
}
