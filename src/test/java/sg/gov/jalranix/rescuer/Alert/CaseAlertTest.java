/*
 * Follows a dispatched case through the app against a StandInServer. signIn starts the server,
 * points server_root at it, registers a rescuer and writes the encrypted preferences the app reads
 * for a signed-in rescuer at a fixed position. awaitStarted pumps the main looper and drains the
 * started-activity intents into a log until one of the wanted class appears. openAlert builds the
 * full-screen alert for a case directly. The tests cover polling, accept, decline, the arrival
 * alarm, a repeated custom alert, offline case details and a failing ringtone copy.
 */
package sg.gov.jalranix.rescuer.Alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.bridge.CaseJsBridge;
import app.dispatch.CaseInfo;
import app.dispatch.RingtoneInstaller;
import app.util.AndroidIdCipher;
import app.util.EncryptedPrefs;
import server.StandInServer;
import sg.gov.jalranix.RescuerApp.Cases.FullscreenCaseDetailsActivity;
import sg.gov.jalranix.RescuerApp.MainActivity;
import sg.gov.jalranix.RescuerApp.PollScreenActivity;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;
import sg.gov.jalranix.rescuer.TokenManager.ERTokenFetcher;
import types.CaseTypes;

/** A case from the stand-in server through polling, the full-screen alert, its answer and the arrival prompt. */
@RunWith(RobolectricTestRunner.class)
public class CaseAlertTest {
    /**
     * The case lies due north of the rescuer on the same longitude. The gap is 0.0009° of
     * latitude, about 100 m at roughly 111 km per degree.
     */
    private static final double LAT = 1.3521, LON = 103.8198, CASE_LAT = 1.3530;
    private static final String OFFLINE_PAGE = "file:///android_asset/networkerrorpage.html";

    private StandInServer server;
    private StandInServer.Rescuer rescuer;
    private Application app;
    /**
     * Every intent drained by awaitStarted is kept here, so failure messages can list what was
     * started instead.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_root", server.root()).commit();
        rescuer = server.registerRescuer("91234567", "Tan Ah Kow");
        SharedPreferences prefs = EncryptedPrefs.getPreferences(app);
        // clear() first removes anything an earlier test left. Extra is derived from the rescuer:
        // the hash of "secret:id", passed through AndroidIdCipher.decrypt with this device's
        // content resolver. The stored latitude and longitude are the rescuer position that the
        // polling test's distance is measured from.
        prefs.edit().clear()
                .putString("id2", String.valueOf(rescuer.id))
                .putString("Extra", AndroidIdCipher.decrypt(app.getContentResolver(),
                        ERTokenFetcher.getHashString(rescuer.secret + ":" + rescuer.id)))
                .putInt("rescuerMode", 1)
                .putFloat("rescuerLocationLat", (float) LAT).putFloat("rescuerLocationLong", (float) LON)
                .commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and the tasks' threads) until an activity of the class is started. */
    private Intent awaitStarted(Class<?> activity) throws InterruptedException {
        return awaitStarted(activity, 20000);
    }

    private Intent awaitStarted(Class<?> activity, long ms) throws InterruptedException {
        // Each 100 ms round drains the looper, then every queued started intent. Intents of other
        // classes are logged and taken off the queue, so a later call never sees them again.
        // Returns null once the time runs out.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(i);
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) return i;
            }
        }
        return null;
    }

    private FullscreenAlertActivity openAlert(long caseId) throws Exception {
        // The JSON holds the fields CaseInfo is built from. The case here is pending (PEN), while
        // the arrival test builds an accepted (ACC) one.
        JSONObject json = new JSONObject().put("CaseId", String.valueOf(caseId)).put("Address", "Blk 123 Ang Mo Kio Ave 3")
                .put("RoadName", "Ang Mo Kio Ave 3").put("Latitude", CASE_LAT).put("Longitude", LON)
                .put("RescuerStatus", "PEN").put("CaseTypeId", 1);
        Intent intent = FullscreenAlertActivity.createIntent(app, new CaseInfo(json), false);
        return Robolectric.buildActivity(FullscreenAlertActivity.class, intent).setup().get();
    }

    @Test
    public void dispatchedCaseFoundByPollingOpensTheFullScreenAlert() throws Exception {
        server.dispatchCase(CASE_LAT, LON, 1, "Blk 123 Ang Mo Kio Ave 3", "Ang Mo Kio Ave 3");
        // The phone is locked: the poll screen shows over the lock screen while it asks to unlock.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);

        PollScreenActivity poll = Robolectric.buildActivity(PollScreenActivity.class,
                PollScreenActivity.createIntent(app, PollScreenActivity.NextScreen.Main, true)).setup().get();
        assertTrue(shadowOf(poll).getShowWhenLocked());
        assertTrue(shadowOf(poll).getTurnScreenOn());
        Intent alert = awaitStarted(FullscreenAlertActivity.class);
        assertNotNull("polling opened no alert: " + started, alert);

        FullscreenAlertActivity screen = Robolectric.buildActivity(FullscreenAlertActivity.class, alert).setup().get();
        float[] metres = new float[1];
        // The expected text repeats the app's distance on the same points. The rescuer coordinates
        // are narrowed to float, as they are stored in preferences, and the result is truncated to
        // an int: about 100 metres here.
        Location.distanceBetween((float) LAT, (float) LON, CASE_LAT, LON, metres);
        assertEquals("Blk 123 Ang Mo Kio Ave 3", ((TextView) screen.findViewById(R.id.tv_notif_building_name)).getText().toString());
        assertEquals((int) metres[0] + " metres away", ((TextView) screen.findViewById(R.id.tv_notif_distance)).getText().toString());
    }

    @Test
    public void acceptPostsAcceptAndOpensCaseDetails() throws Exception {
        long caseId = server.dispatchCase(CASE_LAT, LON, 1, "Blk 123 Ang Mo Kio Ave 3", "Ang Mo Kio Ave 3");
        FullscreenAlertActivity screen = openAlert(caseId);

        // The accept click posts a status update. awaitStarted below both waits for that work and
        // catches the details screen it opens.
        screen.findViewById(R.id.layout_accept).performClick();

        Intent details = awaitStarted(FullscreenCaseDetailsActivity.class);
        assertNotNull("accept opened no case details: " + started, details);
        assertTrue(server.rescuer(rescuer.id).statusUpdates.contains("Accept"));
    }

    @Test
    public void declinePostsDeclineAndClosesWithoutDetails() throws Exception {
        long caseId = server.dispatchCase(CASE_LAT, LON, 1, "Blk 123 Ang Mo Kio Ave 3", "Ang Mo Kio Ave 3");
        FullscreenAlertActivity screen = openAlert(caseId);

        screen.findViewById(R.id.layout_decline).performClick();

        // First waits up to 20 s for the server to record Decline, without draining the looper.
        for (long end = System.currentTimeMillis() + 20000;
             !server.rescuer(rescuer.id).statusUpdates.contains("Decline") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        // Let the status task finish and post its result.
        assertEquals(null, awaitStarted(FullscreenCaseDetailsActivity.class, 2000));
        assertTrue(server.rescuer(rescuer.id).statusUpdates.contains("Decline"));
        // Finishing is checked only after awaitStarted has drained the looper for 2 s.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void arrivalPromptFiresAfterItsAlarmAndYesRecordsArrival() throws Exception {
        long caseId = server.dispatchCase(CASE_LAT, LON, 1, "Blk 123 Ang Mo Kio Ave 3", "Ang Mo Kio Ave 3");
        JSONObject json = new JSONObject().put("CaseId", String.valueOf(caseId)).put("Address", "Blk 123 Ang Mo Kio Ave 3")
                .put("RoadName", "Ang Mo Kio Ave 3").put("RescuerStatus", "ACC").put("CaseTypeId", 1);
        // The accepted case is saved under currentCase before the details screen is built.
        EncryptedPrefs.getPreferences(app).edit().putString("currentCase", new CaseInfo(json).toJson()).commit();
        // The details screen as Accept opens it; the case page has just loaded.
        Intent intent = new Intent(app, FullscreenCaseDetailsActivity.class).putExtra("TAG_SHOW_ACCEPT_SAFETY", true);
        FullscreenCaseDetailsActivity details = Robolectric.buildActivity(FullscreenCaseDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = details.findViewById(R.id.wv_case_details);
        // The page's finish is called by hand; the test expects this to schedule the arrival
        // alarm.
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no arrival alarm", alarm);
        // The alarm must fall about 30 s from now, within a 1 s tolerance. Sending its
        // PendingIntent fires it without waiting.
        assertEquals(30000, alarm.triggerAtTime - SystemClock.elapsedRealtime(), 1000);
        alarm.operation.send();
        Intent prompt = awaitStarted(AlertActivity.class);
        assertNotNull("the alarm opened no prompt: " + started, prompt);

        Robolectric.buildActivity(AlertActivity.class, prompt).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Have you arrived yet?", shadowOf(dialog).getMessage().toString());
        // Yes is the positive button. The test then expects MainActivity to receive hasArrived and
        // the case id, and the app's case state to read arrived.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent main = awaitStarted(MainActivity.class);
        assertNotNull(main);
        assertTrue(main.getBooleanExtra("hasArrived", false));
        assertEquals(String.valueOf(caseId), main.getStringExtra("caseID"));
        assertTrue(RescuerApplication.getInstance().getCaseState().isArrived());
    }

    @Test
    public void secondAlertOnTheOpenAlertScreenOffersCancel() {
        ActivityController<CustomAlertActivity> alert = Robolectric.buildActivity(CustomAlertActivity.class,
                new Intent(app, CustomAlertActivity.class).putExtra("alertmsg", "First")).setup();

        // newIntent delivers the second alert to the activity already open. That activity must
        // show a dialog with a visible negative (Cancel) button, and tapping it must finish the
        // activity.
        alert.newIntent(new Intent(app, CustomAlertActivity.class).putExtra("alertmsg", "Second"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Second", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.get().isFinishing());
    }

    @Test
    public void offlineCaseDetailsLoadTheOfflinePageOnceAndOutliveTheirFragment() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FullscreenCaseDetailsActivity details = Robolectric.buildActivity(FullscreenCaseDetailsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = details.findViewById(R.id.wv_case_details);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertEquals(OFFLINE_PAGE, shadowOf(page).getLastLoadedUrl());

        // The offline page finishes: it is not loaded again.
        ReflectionHelpers.setField(shadowOf(page), "lastUrl", null);
        client.onPageFinished(page, OFFLINE_PAGE);
        assertNull(shadowOf(page).getLastLoadedUrl());

        // Without its case fragment, a load error and a case update from the page are let be.
        details.getSupportFragmentManager().beginTransaction().remove(details.caseFragment).commitNow();
        details.caseFragment = null;
        // -2 is WebViewClient.ERROR_HOST_LOOKUP.
        client.onReceivedError(page, -2, "offline", OFFLINE_PAGE);
        new CaseJsBridge(details, null).notifyCaseUpdates("Ambulance on scene");
    }

    @Test
    public void ringtoneThatCannotBeWrittenIsNotReturned() throws Exception {
        RingtoneInstaller tones = new RingtoneInstaller(app);
        // A folder stands where the tone's file goes, so the copy cannot write it.
        assertTrue(tones.getRingtoneFile(CaseTypes.RINGTONE_NAMES[2]).mkdirs());
        assertNull(tones.copyRawResource(R.raw.ambulancecoding, CaseTypes.RINGTONE_NAMES[2]));
    }
}
