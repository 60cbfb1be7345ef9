/*
 * Registers a JCA Provider named "AndroidKeyStore" offering a KeyStore and an AES KeyGenerator
 * that share one static map. AesGenerator stores each key it makes under the alias in its
 * KeyGenParameterSpec, and Store reads, lists and deletes from that map, so a key made with
 * KeyGenerator is later found through KeyStore.getInstance("AndroidKeyStore"). Keys last for the
 * JVM and are shared by every test; only a delete entry removes one.
 */
package app.util;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test-only stand-in for the device's "AndroidKeyStore" provider, which Robolectric lacks: AES keys
 * made by KeyGenerator.getInstance("AES", "AndroidKeyStore") are kept in memory under their alias.
 * Tests call install() before touching EncryptedPrefs; the app never installs it.
 */
public class AndroidKeyStoreStandIn extends Provider {
    /**
     * Static so every generator and store instance sees the same keys, across installs and tests.
     */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    /**
     * Maps each service name to a nested class name; the JCA builds them by reflection, which is
     * why they are public static with no-argument constructors.
     */
    public AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for tests");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /**
     * addProvider ignores a provider whose name is already installed, so the old one is removed
     * first; repeated calls are harmless and keep KEYS.
     */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    public static class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        /**
         * Used when the spec gives no size: 256 bits makes a 32-byte key.
         */
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other parameter type throws ClassCastException. A key size of 0 or less keeps
            // the current bits; a spec asking for 128 gives a 16-byte key.
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) bits = spec.getKeySize();
            if (random != null) this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            bits = keysize;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // bits / 8 bytes, e.g. 256 gives 32; sizes that are not a multiple of 8 lose the
            // remainder.
            byte[] raw = new byte[bits / 8];
            random.nextBytes(raw);
            SecretKey key = new SecretKeySpec(raw, "AES");
            // Keys made without an alias are returned but never stored; a repeated alias replaces
            // the older key.
            if (alias != null) KEYS.put(alias, key);
            return key;
        }
    }

    /**
     * Passwords are ignored and no certificates exist; the creation date is the time of the call,
     * and store/load do nothing, so keys live only in KEYS. engineSetKeyEntry accepts only
     * SecretKey.
     */
    public static class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, (SecretKey) key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
