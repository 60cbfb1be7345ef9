/*
 * Prepares the device side shared by the sign-in tests and the start command. plainPhone
 * overwrites Robolectric's Build fields with one consistent release build. setUp then adds a fixed
 * ANDROID_ID, empties the encrypted preferences and points server_root at the given server, all
 * before the main looper runs.
 */
package sg.gov.jalranix.RescuerApp;


import android.content.Context;
import android.provider.Settings;

import android.preference.PreferenceManager;

import org.robolectric.shadows.ShadowBuild;

import app.util.EncryptedPrefs;

/**
 * The host's part for the sign-in tests and the start command: a plain, unrooted phone (Robolectric's
 * own Build values name no real device), its keystore, a device id, empty stores, and the server root.
 */
public final class PlainDevice {
    private PlainDevice() {
    }

    static void plainPhone() {
        // The fingerprint, tags and type all describe the same user build signed with
        // release-keys, so no Build field contradicts another.
        ShadowBuild.setFingerprint("jalranix/phone/phone:14/UP1A.231005.007/10:user/release-keys");
        ShadowBuild.setTags("release-keys");
        ShadowBuild.setType("user");
        ShadowBuild.setBrand("jalranix");
        ShadowBuild.setManufacturer("Jalranix");
        ShadowBuild.setModel("Phone 1");
        ShadowBuild.setDevice("phone");
        ShadowBuild.setProduct("phone");
        ShadowBuild.setHardware("qcom");
    }

    /** Before the main looper runs: a plain phone, a device id, empty stores and the server root. */
    static void setUp(Context context, String serverRoot) {
        plainPhone();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d1e4b5a67");
        // commit rather than apply, so the store is already empty when the caller goes on.
        EncryptedPrefs.getPreferences(context).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_root", serverRoot).commit();
    }
}
