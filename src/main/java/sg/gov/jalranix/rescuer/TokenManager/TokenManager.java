/*
 * Keeps named tokens in the encrypted preferences under keys of the form
 * "TokenManager.<name>.<field>", using the fields fetcher, validFor, value and expiry.
 * registerTokenNamed records how a token is fetched and how long it lasts. getTokenNamed returns
 * the stored value until its expiry and otherwise falls through to forceGetNewToken, which
 * resolves the fetcher by name and stamps a new expiry. The methods that read or change value and
 * expiry hold one static lock shared by every instance, so a check and the refetch that follows it
 * cannot interleave with another thread's.
 */
package sg.gov.jalranix.rescuer.TokenManager;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.EncryptedPrefs;

/**
 * A store of named tokens. Each name is registered with the fetcher that obtains it and the time
 * a fetched token stays valid; getTokenNamed fetches again once the stored one has expired or was
 * cleared. Tokens are kept in the encrypted preferences. Fetching may use the network, so call it
 * off the main thread.
 */
public class TokenManager {

    private static final Object LOCK = new Object();

    private final Context context;
    private final SharedPreferences prefs;

    public TokenManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = EncryptedPrefs.getPreferences(this.context);
    }

    public void registerTokenNamed(String name, String fetcherName, long validForMs) {
        // apply writes in the background and takes no lock. Registering the same name again
        // overwrites both settings.
        prefs.edit().putString(key(name, "fetcher"), fetcherName).putLong(key(name, "validFor"), validForMs).apply();
    }

    /** The stored token while it is valid, otherwise a freshly fetched one; null when none can be had. */
    public String getTokenNamed(String name) {
        synchronized (LOCK) {
            String token = prefs.getString(key(name, "value"), null);
            // A missing expiry reads as 0, so a value without one counts as expired and is fetched
            // again.
            if (token != null && System.currentTimeMillis() < prefs.getLong(key(name, "expiry"), 0)) {
                return token;
            }
            return forceGetNewToken(name);
        }
    }

    /** Fetches a new token now, whatever is stored, and keeps it. */
    public String forceGetNewToken(String name) {
        synchronized (LOCK) {
            // For an unregistered name the fetcher is null, fetch answers null, and the name is
            // cleared.
            String token = fetch(prefs.getString(key(name, "fetcher"), null));
            if (token == null || token.isEmpty()) {
                // Clearing means a failed fetch leaves no stale value behind, and
                // checkHasRegisteredToken then turns false.
                clearTokenNamed(name);
                return null;
            }
            // The expiry is now plus validFor. For example, validFor 3600000 fetched at time T
            // expires at T + 3600000, while a missing validFor of 0 expires at once. commit writes
            // synchronously, so the value is stored before the lock is released.
            prefs.edit().putString(key(name, "value"), token)
                    .putLong(key(name, "expiry"), System.currentTimeMillis() + prefs.getLong(key(name, "validFor"), 0))
                    .commit();
            return token;
        }
    }

    public void clearTokenNamed(String name) {
        synchronized (LOCK) {
            prefs.edit().remove(key(name, "value")).remove(key(name, "expiry")).commit();
        }
    }

    /** True when the name is registered and a token was obtained for it (even if since expired); never fetches. */
    public boolean checkHasRegisteredToken(String name) {
        // A registration alone is not enough, and neither is a value left from a name that is no
        // longer registered.
        return prefs.contains(key(name, "fetcher")) && prefs.getString(key(name, "value"), null) != null;
    }

    private String fetch(String fetcherName) {
        if ("ERTokenFetcher".equals(fetcherName)) {
            return ERTokenFetcher.fetchToken(context);
        }
        // No other fetcher exists (OneMapTokenFetcher is registered but never asked for).
        return null;
    }

    private static String key(String name, String field) {
        // For example, key("ERToken", "value") gives "TokenManager.ERToken.value".
        return "TokenManager." + name + "." + field;
    }
}
