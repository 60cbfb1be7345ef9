/*
 * Routes each incoming data message by its payload keys. An alert message takes precedence and
 * opens the alert screen. Otherwise the "type" string is matched against PushType names: location
 * pings start the location service in the foreground, and every other message, typed or not, goes
 * to NotificationDispatcher.
 */
package sg.gov.jalranix.rescuer.PushNotification;

import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.util.EncryptedPrefs;
import app.util.NotificationDispatcher;

import sg.gov.jalranix.rescuer.Alert.CustomAlertActivity;
import sg.gov.jalranix.rescuer.BroadcastReceiver.MyLocationServices;

/**
 * Receives push messages. The data payload carries "type" (a PushType name), "message" and, for
 * announcements, "title"; an "alertmsg" opens CustomAlertActivity. A LocationPing's message is a
 * case id, handed to MyLocationServices so its next fix goes to UpdateLocationAfterPing. Each other
 * typed message goes to NotificationDispatcher; a message of no known type is a case update for
 * the screen in front.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");
        NotificationDispatcher dispatcher = NotificationDispatcher.getInstance();

        if (data.containsKey("alertmsg")) {
            Intent intent = new Intent(this, CustomAlertActivity.class);
            // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("alertmsg", data.get("alertmsg"));
            // The foreground flag comes from stored preferences and is false if it was never
            // written.
            intent.putExtra("isAppForeground", EncryptedPrefs.getPreferences(this).getBoolean("appForeground", false));
            startActivity(intent);
            return;
        }

        PushType type = null;
        // A case-sensitive name match is used instead of valueOf, so an unknown or missing type
        // leaves null rather than throwing.
        for (PushType t : PushType.values()) {
            if (t.name().equals(data.get("type"))) type = t;
        }
        if (type == PushType.ConnectivityTest) {
            dispatcher.notifyConnectivityTest(message);
        } else if (type == PushType.FeedbackUpdate) {
            dispatcher.notifyFeedbackUpdate(message);
        } else if (type == PushType.NewAnnouncement) {
            dispatcher.notifyNewAnnouncement(data.get("title"), message);
        } else if (type == PushType.NewMediaSubmitted) {
            dispatcher.notifyNewMediaSubmitted(message);
        } else if (type == PushType.LocationPing) {
            // On Android O and later, a service started this way must call startForeground soon
            // after starting. A missing message sends a null caseID.
            ContextCompat.startForegroundService(this, new Intent(this, MyLocationServices.class).putExtra("onPing", true).putExtra("caseID", message));
        } else {
            dispatcher.forwardMessage(message);
        }
    }
}
