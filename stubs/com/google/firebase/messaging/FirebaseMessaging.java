// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), which needs
// Google's servers: auto-init flag and a registration token made on the device.
package com.google.firebase.messaging;

import java.util.UUID;

import app.taskapi.CompletionSource;
import app.tasks.listener.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * The token is made anew in each process, while Firebase keeps its token across restarts until
     * it is refreshed.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");
    private boolean autoInitEnabled;

    public static synchronized FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public Task<String> getToken() {
        CompletionSource<String> source = new CompletionSource<>();
        source.setResult(token);
        return source.getTask();
    }
}
