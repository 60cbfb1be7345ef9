/*
 * Drives the app's location tracking through Robolectric from the outside. Every test gets its own
 * StandInServer, a freshly signed-in rescuer, and both GPS and network providers enabled in the
 * shadow LocationManager. Simulated fixes are then fed in through fix(). Results are read from the
 * local broadcast, from the server's recorded requests and rescuer record, and from the shadow
 * alarm, notification and location managers. fix() keeps one clock field across calls, so the
 * fixes made earlier in a test set the times of later ones.
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

import sg.gov.jalranix.RescuerApp.TestRescuerApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import static sg.gov.jalranix.RescuerApp.TestRescuerApplication.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.api.ResponderApiTest;
import app.util.AndroidKeyStoreStandIn;
import app.util.EncryptedPrefs;
import server.StandInServer;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {


    private TestRescuerApplication app;
    private StandInServer server;
    private StandInServer.Rescuer rescuer;
    private LocationManager locationManager;
    /**
     * Elapsed-realtime seconds of the latest simulated fix, kept across fix() calls: starting at
     * 1000, the first fix is stamped 1600 s and the second 2200 s.
     */
    private long fixSeconds = 1000;

    @Before
    public void setUp() throws Exception {
        app = (TestRescuerApplication) RuntimeEnvironment.getApplication();
        // A new server per test, stopped in tearDown, so recorded requests and rescuer fields
        // never carry over from another test.
        server = StandInServer.start(0);
        rescuer = server.registerRescuer("91234567", "Tan Ah Kow");
        // Stored preferences are emptied before signing in, so the session and any case or
        // reminder values start from nothing.
        EncryptedPrefs.getPreferences(app).edit().clear().commit();
        ResponderApiTest.signIn(app, server, rescuer);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers start enabled; turningGpsOffPostsTheNewStatus switches off only GPS and
        // expects the remaining network provider to be reported.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // the service starts, the app's connection requests updates, the tracker's restart runs after 2 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sets the device's location, 10 minutes after the previous fix. */
    private void fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // The += runs before the conversion, so the stamp is the advanced value: 1000 becomes 1600
        // s, passed as 1,600,000,000,000 ns.
        l.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(fixSeconds += 600));
        shadowOf(locationManager).simulateLocation(l);
        // Running the main looper's queued work here delivers the fix, and anything it posts,
        // before fix() returns; assertions made straight after a fix depend on this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<StandInServer.Request> uploads(String pathEnd) {
        List<StandInServer.Request> out = new ArrayList<>();
        for (StandInServer.Request r : server.requests()) {
            // Case-insensitive suffix match: "/Rescuer/UpdateLocation" counts
            // "/rescuer/updatelocation" but not "/Rescuer/UpdateLocationAfterPing".
            if (r.path.toLowerCase().endsWith(pathEnd.toLowerCase())) out.add(r);
        }
        return out;
    }

    @Test
    public void locationSetOnDeviceReachesServerAndBroadcast() throws Exception {
        List<Location> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getParcelableExtra("sg.gov.jalranix.rescuer.location"));
            }
        }, new IntentFilter(LocationTracker.ACTION_BROADCAST));

        fix(1.3521, 103.8198);

        // The broadcast must already be there because fix() idled the looper; only the server side
        // is waited for.
        assertEquals(1, received.size());
        assertEquals(1.3521, received.get(0).getLatitude(), 1e-6);
        // The upload is not assumed finished when fix() returns, so the test polls the server's
        // rescuer record before checking the longitude.
        waitFor(() -> rescuer.latitude != null);
        assertEquals(103.8198, rescuer.longitude, 1e-6);
    }

    @Test
    public void shortMoveIsNotUploadedLongerOneIs() throws Exception {
        fix(1.3600, 103.8000);
        waitFor(() -> uploads("/Rescuer/UpdateLocation").size() == 1);

        fix(1.3604, 103.8000);   // about 45 m, within 300 s
        fix(1.3650, 103.8000);   // about 550 m
        // 0.0004 degrees of latitude is about 45 m and 0.005 about 550 m, so exactly two uploads,
        // the last at 1.3650, means the short move was dropped and the long one sent.
        waitFor(() -> uploads("/Rescuer/UpdateLocation").size() == 2);
        assertEquals(1.3650, rescuer.latitude, 1e-6);
    }

    @Test
    public void turningGpsOffPostsTheNewStatus() throws Exception {
        // the receiver reports only once the session has a token, which the first upload fetches
        fix(1.3521, 103.8198);
        waitFor(() -> rescuer.latitude != null);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS is switched off in the shadow and PROVIDERS_CHANGED_ACTION is then sent by hand and
        // the looper idled, so the app's receiver runs.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> "Network".equals(rescuer.gpsStatus));
        assertEquals(1, uploads("/Rescuer/UpdateGPSStatus").size());
    }

    @Test
    public void bootRestartsTheUpdates() {
        ShadowLocationManager shadowLm = shadowOf(locationManager);
        // Every listener is removed first, so any listener found after the boot broadcast can only
        // come from the restart it triggers.
        for (LocationListener l : shadowLm.getLocationUpdateListeners()) {
            locationManager.removeUpdates(l);
        }
        assertTrue(shadowLm.getLocationUpdateListeners().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Six seconds of looper time outlasts the delays setUp waits out with three.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertFalse(shadowLm.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPlayServicesRequestingUpdatesStartsNothing() {
        // onCreate makes no tracker when Play services are missing: the service as it is before onCreate
        MyLocationServices noTracker = Robolectric.buildService(MyLocationServices.class).get();
        while (shadowOf(app).getNextStartedService() != null) ;
        noTracker.requestLocationUpdates();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void arrivingNearAcceptedCaseRaisesTheReminder() throws Exception {
        long caseId = server.dispatchCase(1.3800, 103.8200, 1, "Blk 1 Example Road", "Example Road");
        // Stores an open case the rescuer has accepted, with reminderDistance 200 and
        // reminderInterval 5, the state the reminder is expected to act on.
        EncryptedPrefs.getPreferences(app).edit()
                .putString("currentCase", "{\"CaseId\":\"" + caseId + "\",\"Latitude\":1.38,\"Longitude\":103.82}")
                .putString("caseStatus", "OPN").putString("rescuerStatus", "ACC")
                .putInt("reminderDistance", 200).putInt("reminderInterval", 5).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        fix(1.3804, 103.8200);   // about 45 m from the case
        // About 45 m is within the reminderDistance of 200, so an alarm is expected; firing it and
        // idling should post notification 1003.
        assertNotNull(alarms.peekNextScheduledAlarm());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1003));

        // leaving cancels the reminder; coming near again (the next case) sets it again
        fix(1.4000, 103.8200);
        // 1.4000 is 0.02 degrees, about 2.2 km, from the case, so the pending alarm is expected to
        // be cancelled.
        assertNull(alarms.peekNextScheduledAlarm());
        fix(1.3804, 103.8200);
        assertNotNull(alarms.peekNextScheduledAlarm());
    }
}
