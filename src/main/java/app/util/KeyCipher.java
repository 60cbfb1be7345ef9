/*
 * deriveKey turns the device id and secret into a CryptoKey; encrypt and decrypt pass bytes
 * through run, which builds a new cipher per call. Text becomes bytes at one ISO-8859-1 byte per
 * character, and each cipher byte becomes two hex digits, so a 5-character text gives 10 hex
 * characters.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in counter mode with a key and counter derived from the device id and the secret; the
 * cipher text is lower-case hex. The same text and key always give the same cipher text, which
 * the callers rely on when they compare encrypted ids; any even-length hex text decrypts, and
 * encrypting the result gives the hex text back.
 */
public final class KeyCipher {
    /**
     * Counter mode needs no padding, so the cipher bytes are exactly as many as the input bytes.
     */
    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    /**
     * One byte per character: only text whose characters fit in ISO-8859-1 comes back unchanged
     * from decrypt.
     */
    private static final String CHARSET = "ISO-8859-1";

    private KeyCipher() {
    }

    /**
     * Fields and constructor are package-private, so code outside this package gets a CryptoKey
     * only from deriveKey.
     */
    public static final class CryptoKey {
        final SecretKeySpec key;
        final IvParameterSpec counter;

        CryptoKey(byte[] key, byte[] counter) {
            this.key = new SecretKeySpec(key, "AES");
            this.counter = new IvParameterSpec(counter);
        }
    }

    public static final class CipherInput {
        private final String text;

        public CipherInput(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** Key and initial counter are the two halves of SHA-256 over the device id and the secret. */
    public static CryptoKey deriveKey(String androidId, String secret) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(String.valueOf(androidId).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // String.valueOf turns null into the text "null", so a null id or secret still hashes; the
        // hash covers the UTF-8 id followed by the ISO-8859-1 secret.
        byte[] hash = digest.digest(String.valueOf(secret).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        // Bytes 0 to 15 become the AES-128 key and bytes 16 to 31 the 16-byte starting counter
        // block.
        return new CryptoKey(Arrays.copyOfRange(hash, 0, 16), Arrays.copyOfRange(hash, 16, 32));
    }

    public static String encrypt(CipherInput input, CryptoKey key) throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] out = run(Cipher.ENCRYPT_MODE, key, input.toString().getBytes(CHARSET));
        StringBuilder hex = new StringBuilder();
        // %02x prints a byte unsigned with two digits: -1 gives "ff", 10 gives "0a".
        for (byte b : out) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    public static CipherInput decrypt(String hexText, CryptoKey key) throws GeneralSecurityException, UnsupportedEncodingException {
        if (hexText == null || hexText.length() % 2 != 0) throw new GeneralSecurityException("Not an encrypted value");
        byte[] in = new byte[hexText.length() / 2];
        for (int i = 0; i < in.length; i++) {
            // Character.digit also accepts upper-case, so "A3" and "a3" decode alike: 10<<4|3 =
            // 163, stored as byte -93.
            int hi = Character.digit(hexText.charAt(2 * i), 16), lo = Character.digit(hexText.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new GeneralSecurityException("Not an encrypted value");
            in[i] = (byte) (hi << 4 | lo);
        }
        return new CipherInput(new String(run(Cipher.DECRYPT_MODE, key, in), CHARSET));
    }

    private static byte[] run(int mode, CryptoKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Every call starts from the same counter, which makes encryption repeatable and lets
        // decrypt rebuild the same keystream.
        cipher.init(mode, key.key, key.counter);
        return cipher.doFinal(data);
    }
}
