package sg.gov.jalranix.rescuer.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.NotificationDispatcher;
import listeners.CaseUpdateListener;
import sg.gov.jalranix.rescuer.Alert.CustomAlertActivity;

/** Each kind of push message reaches the screen that listens, and a notification when none does. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    private static RemoteMessage message(String key, String type, String text) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("rescuer@push").addData(key, text);
        return type == null ? b.build() : b.addData("type", type).build();
    }

    @Test
    public void eachTypeReachesTheListeningScreenOrANotification() {
        Application app = RuntimeEnvironment.getApplication();
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        final List<String> heard = new ArrayList<>();
        NotificationDispatcher.getInstance().setListener(new CaseUpdateListener() {
            @Override public void onConnectivityTest(String m) { heard.add("test:" + m); }
            @Override public void onFeedbackUpdate(String m) { heard.add("feedback:" + m); }
            @Override public void onNewMediaSubmitted(String m) { heard.add("media:" + m); }
            @Override public void onMessage(String m) { heard.add("update:" + m); }
        });

        service.onMessageReceived(message("message", "ConnectivityTest", "Test received"));
        service.onMessageReceived(message("message", "FeedbackUpdate", "Report 7 closed"));
        service.onMessageReceived(message("message", "NewMediaSubmitted", "50001"));
        service.onMessageReceived(message("message", null, "Casualty moved to lobby"));
        assertEquals(Arrays.asList("test:Test received", "feedback:Report 7 closed", "media:50001",
                "update:Casualty moved to lobby"), heard);

        NotificationDispatcher.getInstance().setListener(null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String type : new String[]{"ConnectivityTest", "FeedbackUpdate", "NewMediaSubmitted"}) {
            service.onMessageReceived(message("message", type, type + " text"));
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals(type + " text", shadowOf(n).getContentText().toString());
            assertEquals(PushType.valueOf(type).ordinal(), n.contentIntent == null ? -1
                    : shadowOf(n.contentIntent).getSavedIntent().getIntExtra("NOTIFICATION_TYPE", -1));
        }

        service.onMessageReceived(message("alertmsg", null, "Fire drill at Blk 5 at 3 pm"));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Fire drill at Blk 5 at 3 pm", alert.getStringExtra("alertmsg"));
    }
}
