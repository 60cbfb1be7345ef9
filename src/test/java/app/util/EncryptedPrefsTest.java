/*
 * Checks that EncryptedPrefs writes a value and reads it back through EncryptedSharedPreferences,
 * with the in-memory keystore provider installed first so a master key can be made under
 * Robolectric.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import androidx.security.crypto.EncryptedSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptedPrefsTest {

    @Test
    public void storesEncryptedAndReadsBack() {
        // Must precede getPreferences: EncryptedSharedPreferences makes its master key through the
        // "AndroidKeyStore" provider.
        AndroidKeyStoreStandIn.install();
        Context context = RuntimeEnvironment.getApplication();

        EncryptedPrefs.getPreferences(context).edit().putString("rescuerName", "Tan Ah Kow").commit();

        assertEquals("Tan Ah Kow", EncryptedPrefs.getPreferences(context).getString("rescuerName", null));
        // Confirms the object is the encrypted kind, so the round trip above went through
        // encryption.
        assertTrue(EncryptedPrefs.getPreferences(context) instanceof EncryptedSharedPreferences);
    }
}
