/*
 * Encrypts and decrypts strings with a key that KeyCipher derives from the device's ANDROID_ID and
 * a fixed value held in a static field, so text encrypted on one device decrypts only where the
 * same ANDROID_ID is read. Both methods read the ID again on every call. For the two checked
 * crypto failures they return a string instead of throwing.
 */
package app.util;

import android.content.ContentResolver;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import security.CryptoUtil;

public class AndroidIdCipher {
    /**
     * Decoded once, when the class is loaded; both methods pass it as the second argument to
     * KeyCipher.deriveKey.
     */
    private static String key = CryptoUtil.decode(new byte[]{(byte) 38, (byte) 57, (byte) 81, (byte) 98, (byte) 11, (byte) -55, (byte) 57, (byte) -79, (byte) 30, (byte) 110, (byte) 116, (byte) -116, (byte) 64, (byte) -34, (byte) 52, (byte) -118, (byte) -28, (byte) 12, (byte) 43, (byte) -3, (byte) 53, (byte) 13, (byte) -13, (byte) -84, (byte) -104, (byte) -12, (byte) -119, (byte) -43, (byte) 85, (byte) -72, (byte) 99, (byte) 9, (byte) -122, (byte) -92, (byte) 73, (byte) -70, (byte) -104, (byte) 28, (byte) 30, (byte) 70, (byte) -30, (byte) -47, (byte) -16, (byte) 35, (byte) -115, (byte) -114, (byte) -38, (byte) 49, (byte) 61, (byte) 68, (byte) -51, (byte) 14, (byte) -63, (byte) -90, (byte) -6, (byte) -13, (byte) -46, (byte) 75, (byte) -16, (byte) 76, (byte) -59, (byte) 13, (byte) 52, (byte) 86, (byte) 87, (byte) -36, (byte) 81, (byte) 42, (byte) -41, (byte) -38, (byte) -115, (byte) -34, (byte) -119, (byte) 118, (byte) 126, (byte) -36, (byte) 53, (byte) 82, (byte) 40, (byte) 62, (byte) 115, (byte) -17, (byte) -120, (byte) 77, (byte) -91, (byte) -66, (byte) 96, (byte) -85, (byte) -109, (byte) -62, (byte) 1, (byte) 111, (byte) -62, (byte) -17, (byte) 58, (byte) -107});

    /**
     * Returns the ciphertext. On a GeneralSecurityException or any non-encoding exception the
     * result stays the empty string, while an UnsupportedEncodingException returns the input
     * unchanged.
     */
    public static String encrypt(ContentResolver contentResolver, String strToEncrypt) {
        String encryptedString = "";
        String androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        try {
            KeyCipher.CryptoKey cryptoKey = KeyCipher.deriveKey(androidID, key);
            encryptedString = KeyCipher.encrypt(new KeyCipher.CipherInput(strToEncrypt), cryptoKey);
        } catch (GeneralSecurityException e) {
        } catch (UnsupportedEncodingException e) {
            return strToEncrypt;
        } catch (Exception e) {
            e.toString();
        }
        return encryptedString;
    }

    /**
     * Uses the same derived key as encrypt. A GeneralSecurityException yields the empty string, an
     * UnsupportedEncodingException returns the input as it is, and unchecked exceptions are not
     * caught here.
     */
    public static String decrypt(ContentResolver contentResolver, String strToDecrypt) {
        String decryptedString = "";
        String androidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        try {
            decryptedString = KeyCipher.decrypt(strToDecrypt, KeyCipher.deriveKey(androidID, key)).toString();
        } catch (GeneralSecurityException e) {
        } catch (UnsupportedEncodingException e) {
            decryptedString = strToDecrypt;
        }
        return decryptedString;
    }
}
