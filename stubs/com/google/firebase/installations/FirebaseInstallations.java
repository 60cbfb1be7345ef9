// Stand-in for Firebase Installations' FirebaseInstallations (firebase-installations): an
// installation id made on the device, as the library does before it registers with Google.
package com.google.firebase.installations;

import java.util.UUID;

import app.taskapi.CompletionSource;
import app.tasks.listener.Task;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    /**
     * This id is made anew in each process, unlike Firebase, which keeps it across app restarts.
     */
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<String> getId() {
        CompletionSource<String> source = new CompletionSource<>();
        source.setResult(id);
        return source.getTask();
    }
}
