// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), which needs
// the device's Play services to deliver messages: the service the app subclasses; a run or a test
// delivers a message by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
