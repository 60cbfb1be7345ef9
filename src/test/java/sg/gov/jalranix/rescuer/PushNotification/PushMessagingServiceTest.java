/*
 * Calls onMessageReceived directly on a service built by Robolectric, then looks for the result
 * where each kind of message should land. That can be the listener on NotificationDispatcher, a
 * notification in the shadow NotificationManager, a started activity or service, or a request
 * recorded by a StandInServer. The dispatcher's listener is shared singleton state, and the first
 * test clears it on purpose, because notifications are expected only when no listener is set. The
 * server tests stop their server in finally, so a failed assertion does not leave it running.
 */
package sg.gov.jalranix.rescuer.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ResponderApiTest;
import app.rescuer.tasks.SyncDataTask;
import app.util.AppPrefs;
import app.util.NotificationDispatcher;
import listeners.CaseUpdateListener;
import server.StandInServer;
import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.PollScreenActivity;
import sg.gov.jalranix.RescuerApp.TestRescuerApplication;
import sg.gov.jalranix.rescuer.Alert.CustomAlertActivity;
import sg.gov.jalranix.rescuer.Alert.FullscreenAlertActivity;

/** Each kind of push message reaches the screen that listens, and a notification when none does. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    /**
     * Builds a data-only message holding text under key; "type" is added only for a non-null type,
     * so a message with no type at all can be sent.
     */
    private static RemoteMessage message(String key, String type, String text) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("rescuer@push").addData(key, text);
        return type == null ? b.build() : b.addData("type", type).build();
    }

    /** Collects the activities started so far into opened and returns the first of the class. */
    private static Intent started(Application app, List<Intent> opened, Class<?> activity) {
        // Started-activity intents are drained into opened on every call, so repeated polls by
        // waitFor keep intents already taken off the queue and can still find them.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) opened.add(i);
        // Matches on the component's class name and returns the first such intent, or null when
        // none has been started yet.
        for (Intent i : opened) if (activity.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    @Test
    public void eachTypeReachesTheListeningScreenOrANotification() {
        Application app = RuntimeEnvironment.getApplication();
        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        final List<String> heard = new ArrayList<>();
        // Each callback records its kind and text in one list, so a single equality check proves
        // both the routing and the order.
        NotificationDispatcher.getInstance().setListener(new CaseUpdateListener() {
            @Override public void onConnectivityTest(String m) { heard.add("test:" + m); }
            @Override public void onFeedbackUpdate(String m) { heard.add("feedback:" + m); }
            @Override public void onNewMediaSubmitted(String m) { heard.add("media:" + m); }
            @Override public void onMessage(String m) { heard.add("update:" + m); }
        });

        service.onMessageReceived(message("message", "ConnectivityTest", "Test received"));
        service.onMessageReceived(message("message", "FeedbackUpdate", "Report 7 closed"));
        service.onMessageReceived(message("message", "NewMediaSubmitted", "50001"));
        // A message with no type is expected to reach onMessage.
        service.onMessageReceived(message("message", null, "Casualty moved to lobby"));
        assertEquals(Arrays.asList("test:Test received", "feedback:Report 7 closed", "media:50001",
                "update:Casualty moved to lobby"), heard);

        // With no listener set, every typed message is expected to become a notification under id
        // 0 instead.
        NotificationDispatcher.getInstance().setListener(null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String type : new String[]{"ConnectivityTest", "FeedbackUpdate", "NewMediaSubmitted"}) {
            service.onMessageReceived(message("message", type, type + " text"));
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals(type + " text", shadowOf(n).getContentText().toString());
            // The expected extra is the PushType ordinal of the type name; a missing content
            // intent gives -1, which no ordinal equals, so a content intent is required too.
            assertEquals(PushType.valueOf(type).ordinal(), n.contentIntent == null ? -1
                    : shadowOf(n.contentIntent).getSavedIntent().getIntExtra("NOTIFICATION_TYPE", -1));
        }

        // Text under "alertmsg" with no type is expected to open CustomAlertActivity carrying that
        // text.
        service.onMessageReceived(message("alertmsg", null, "Fire drill at Blk 5 at 3 pm"));
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Fire drill at Blk 5 at 3 pm", alert.getStringExtra("alertmsg"));
    }

    @Test
    public void announcementPushInAFreshProcessStoresTheServersWholeList() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            ResponderApiTest.signIn(RuntimeEnvironment.getApplication(), server, server.registerRescuer("91234567", "Tan Ah Kow"));
            SyncDataTask.setListener(null);   // no dashboard made in this process
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setProcesses(new ArrayList<>());   // the app is in the background
            AppPrefs.getInstance().setAnnouncementModifiedOn("2024-03-08T12:00:00");   // synced before
            Robolectric.setupService(PushMessagingService.class)
                    .onMessageReceived(new RemoteMessage.Builder("rescuer@push").addData("type", "NewAnnouncement")
                            .addData("title", "Community CPR session").addData("message", "This Saturday, 9 am").build());

            // Once announcements are stored, two entries are expected: going by the test's name,
            // the server's whole list rather than the single pushed announcement.
            TestRescuerApplication.waitFor(() -> AppPrefs.getInstance().getAnnouncements() != null);
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("This Saturday, 9 am", shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
            assertEquals(2, AppPrefs.getInstance().getAnnouncements().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void casePingPushSendsTheNextFixForThatCase() throws Exception {
        TestRescuerApplication app = (TestRescuerApplication) RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start(0);
        try {
            ResponderApiTest.signIn(app, server, server.registerRescuer("91234567", "Tan Ah Kow"));
            // Location permissions are granted and a GPS fix about 270 m south of the case (0.0024
            // degrees of latitude) is in place before the case is dispatched.
            shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.INTERNET");
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(1.3676);
            here.setLongitude(103.8100);
            here.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(here);
            long caseId = server.dispatchCase(1.3700, 103.8100, 1, "Blk 1 Example Road", "Example Road");
            // Robolectric records but does not launch activities started by another, so the
            // PollScreenActivity intent is found and that activity built from it.
            Robolectric.buildActivity(MainActivity.class).setup();
            List<Intent> opened = new ArrayList<>();
            TestRescuerApplication.waitFor(() -> started(app, opened, PollScreenActivity.class) != null);
            Robolectric.buildActivity(PollScreenActivity.class, started(app, opened, PollScreenActivity.class)).setup();
            TestRescuerApplication.waitFor(() -> started(app, opened, FullscreenAlertActivity.class) != null);   // the polled alert opens

            while (shadowOf(app).getNextStartedService() != null) ;
            // A LocationPing carries the case id as its text.
            Robolectric.setupService(PushMessagingService.class).onMessageReceived(message("message", "LocationPing", String.valueOf(caseId)));
            Intent ping = shadowOf(app).getNextStartedService();
            assertNotNull(ping);
            app.service.withIntent(ping).startCommand(0, 1);   // the host delivers the service start
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            // The fix after the ping is about 11 m from the case; the upload it causes must name
            // that case.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(1.3701);
            fix.setLongitude(103.8101);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
            TestRescuerApplication.waitFor(() -> server.lastRequest("/Rescuer/UpdateLocationAfterPing") != null);
            // CaseId is read through Number so the comparison holds whichever numeric type the
            // parsed JSON gives.
            assertEquals(caseId, ((Number) server.lastRequest("/Rescuer/UpdateLocationAfterPing").json().get("CaseId")).longValue());
        } finally {
            server.stop();
        }
    }
}
