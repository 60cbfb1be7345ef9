/*
 * Provides the app's SharedPreferences through one static store, created lazily and normally
 * encrypted, and moves any values from the older plain file into it. On devices below Android M,
 * migratePreferences should run before getPreferences: it points the shared field at the plain
 * file, whereas getPreferences on its own would build the encrypted store.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

import app.common.PreferencesUtils;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class EncryptedPrefs {

    private static SharedPreferences prefs;

    private static String prefsName = "sg.gov.jalranix.rescuer";
    private static String encryptedPrefsName = "sg.gov.jalranix.rescuer_encrypted";

    /**
     * Keys are encrypted with AES256-SIV, which is deterministic so lookups by key still work, and
     * values with AES256-GCM under an AES256-GCM master key. Setup failures become an
     * IllegalStateException.
     */
    public static SharedPreferences getPreferences(Context context) {
        try {
            if (prefs == null) {
                MasterKey masterKey = new MasterKey.Builder(context)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build();

                prefs = EncryptedSharedPreferences.create(
                        context,
                        encryptedPrefsName,
                        masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            }

        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Encrypted preferences unavailable", e);
        }
        return prefs;
    }

    public static void migratePreferences() {

        SharedPreferences plainPrefs = RescuerApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prefs = EncryptedPrefs.getPreferences(RescuerApplication.getInstance());
            // Copies before clearing, so if the copy throws the plain values are still there;
            // clear uses apply, which writes asynchronously.
            if (!plainPrefs.getAll().isEmpty()) {
                PreferencesUtils.copyPreferences(plainPrefs, prefs);
                plainPrefs.edit().clear().apply();
            }
        } else {
            prefs = plainPrefs;
        }
    }
}
