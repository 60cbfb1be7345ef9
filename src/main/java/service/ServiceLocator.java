/*
 * Static holder for a single ResponderApi. init must run before getInstance, which otherwise
 * returns null, and each call to init replaces the previous client.
 */
package service;

import android.content.Context;

import app.api.ResponderApi;

/**
 * Holds the app's one client of the server (ResponderApi), built from the application context.
 */
public class ServiceLocator {

    private static ServiceLocator instance;

    private final ResponderApi client;

    private ServiceLocator(Context context) {
        client = new ResponderApi(context);
    }

    public static void init(Context context) {
        // Using the application context keeps the client from holding on to an activity.
        instance = new ServiceLocator(context.getApplicationContext());
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    public ResponderApi getClient() {
        return client;
    }
}
