/*
 * getHashString turns text into a SHA-256 hex digest. fetchToken posts the stored hash and the
 * rescuer id to the token endpoint and returns the token from a success reply. Every failure in
 * fetchToken becomes null, so callers cannot tell missing credentials from a refused or failed
 * request.
 */
package sg.gov.jalranix.rescuer.TokenManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

import app.api.ResponderApi;
import app.util.AndroidIdCipher;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;

/**
 * Obtains the session token ("ERToken") from the server. The sign-in stores, as "Extra", the
 * hash of "<rescuer token>:<rescuer id>" (kept decrypted, read back encrypted, as every stored id);
 * the server checks that hash against the rescuer id in "id2" and issues a token for a day.
 */
public class ERTokenFetcher {

    /** SHA-256 of the UTF-8 text, as lower-case hex. */
    public static String getHashString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads each byte to two digits and treats it as unsigned: byte 10 gives 0a
                // and byte -1 gives ff, so 32 bytes give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen; the
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The new token, or null when the session holds no credentials or the server refuses. */
    static String fetchToken(Context context) {
        SharedPreferences prefs = EncryptedPrefs.getPreferences(context);
        String extra = prefs.getString("Extra", "");
        if (extra.isEmpty()) {
            return null;
        }
        try {
            JSONObject payload = new JSONObject()
                    .put("RescuerID", prefs.getString("id2", "-1"))
                    .put("Hash", AndroidIdCipher.encrypt(context.getContentResolver(), extra));
            JSONObject reply = new ResponderApi(context)
                    .postJsonUnwrapped(ResponderApi.getServerRoot(context) + "/api/MobileApi/GetERToken", payload, false);
            // The token is taken only when Code is exactly "0"; a success reply without a Token
            // also gives null.
            return "0".equals(reply.optString("Code")) ? reply.optString("Token", null) : null;
        } catch (Exception e) {
            ErrorLogger.logException(ERTokenFetcher.class.getSimpleName(), e);
            return null;
        }
    }
}
