/*
 * Checks that AndroidIdCipher turns a value into different text and back using a key drawn from
 * the device's ANDROID_ID. Encrypt after decrypt must also give back the input, and a changed
 * ANDROID_ID must change the output for the same plaintext.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AndroidIdCipherTest {

    @Test
    public void idRoundTripsThroughTheCipher() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Robolectric's Settings.Secure accepts writes, so the test picks the device id itself.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "3f2a9c0d1e4b5a67");

        String encrypted = AndroidIdCipher.encrypt(resolver, "S1234567D");
        assertNotEquals("S1234567D", encrypted);
        assertEquals("S1234567D", AndroidIdCipher.decrypt(resolver, encrypted));
        // Stored ids are kept decrypted and read back encrypted (the session hash, "Extra").
        String hash = "9f86d081884c7d659a2feaa0c55ad015a3bf4f1b2b0b822cd15d6c15b0f00a08";
        assertEquals(hash, AndroidIdCipher.encrypt(resolver, AndroidIdCipher.decrypt(resolver, hash)));
        // Another device id gives another key.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "0000000000000001");
        // Since encryption here is repeatable (the hash round trip above), a different result
        // shows the key is read from Settings on each call rather than kept from the first.
        assertNotEquals(encrypted, AndroidIdCipher.encrypt(resolver, "S1234567D"));
    }
}
