/*
 * Exercises profile-tab screens against a StandInServer, with a rescuer signed in through
 * ResponderApiTest.signIn before each test and the server stopped after it. The ringtone test
 * registers MediaStoreStandIn under the media authority so SoundActivity lists one tone. It then
 * follows the chosen URI through preferences, the activity result, AlertPlayer and the arrival
 * notification. The location test feeds a map pick through JsBridge and polls until the status
 * flag is set. The submitted-pages test checks the page URL and the offline fallback.
 */
package sg.gov.jalranix.RescuerApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import app.api.ResponderApi;
import app.api.ResponderApiTest;
import app.bridge.JsBridge;
import app.common.ReportCache;
import app.util.AlertPlayer;
import app.util.EncryptedPrefs;
import server.StandInServer;
import sg.gov.jalranix.rescuer.Alert.AlertActivity;
import sg.gov.jalranix.rescuer.Alert.AlertReceiver;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

/** Alert tone, favourite location, submitted media and About screens of the profile tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /** The device's media store: one notification tone on shared storage. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"});
            // Only the external audio collection returns a row. Any other URI gets an empty cursor
            // with the same columns. Row id 7 is what the test later expects at the end of the
            // chosen URI.
            if (uri.toString().equals("content://media/external/audio/media")) cursor.addRow(new Object[]{7L, "Ambulance Dispatch"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private StandInServer server;
    private StandInServer.Rescuer rescuer;
    private Application ctx;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        ctx = RuntimeEnvironment.getApplication();
        rescuer = server.registerRescuer("91234567", "Tan Wei Ling");
        ResponderApiTest.signIn(ctx, server, rescuer);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 20 s, draining the main looper each round so results posted
        // by background work are delivered. On timeout it returns without failing, which leaves
        // the caller's asserts to fail.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chosenRingtoneIsStoredAndUsedByTheAlert() {
        // Registered before the activity is built, so the activity's list query reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        SoundActivity screen = Robolectric.buildActivity(SoundActivity.class).setup().get();
        ListView sounds = screen.findViewById(R.id.lv_sounds);
        sounds.getAdapter().getView(0, null, sounds).performClick();

        // The collection URI with row id 7 appended, which is how the test expects SoundActivity
        // to form the chosen tone.
        String chosen = "content://media/external/audio/media/7";
        assertEquals(chosen, EncryptedPrefs.getPreferences(ctx).getString("userPrefRingtoneUri", ""));
        screen.onBackPressed();
        assertEquals(chosen, shadowOf(screen).getResultIntent().getStringExtra("notificationSound"));

        // The ring stream is set to volume 5 before startAlert. The assert then expects the
        // player's data source to be the chosen URI.
        ctx.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        AlertPlayer.getInstance().startAlert(1000, ctx);
        assertEquals(DataSource.toDataSource(ctx, Uri.parse(chosen)),
                shadowOf(AlertPlayer.getInstance().getMediaPlayer()).getDataSource());

        // The arrival prompt, as its alarm reaches it through AlertReceiver, sounds the same tone.
        ctx.sendBroadcast(new Intent(ctx, AlertReceiver.class).putExtra("caseID", "1"));
        // Draining the looper delivers the broadcast. The activity it started is then built, and
        // it must post notification id 2 with the chosen sound.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(AlertActivity.class, shadowOf(ctx).getNextStartedActivity()).setup();
        assertEquals(Uri.parse(chosen), shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(2).sound);
    }

    @Test
    public void aboutPageCarriesTheVersion() {
        // The profile type travels as the enum's ordinal, so reordering MoreActivity.ProfileType
        // changes which page this opens.
        MoreActivity screen = Robolectric.buildActivity(MoreActivity.class, new Intent(ctx, MoreActivity.class)
                .putExtra("TAG_PROFILE_TYPE", MoreActivity.ProfileType.About.ordinal())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = screen.findViewById(R.id.webview);
        // The page is loaded as data with a base URL, so the test searches that data for the
        // version text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Version 3.9.4"));
    }

    @Test
    public void favouriteLocationPickedOnTheMapIsPostedWithNameAndStatus() throws Exception {
        // ReportCache is a singleton that outlives a test, so it is cleared before its latitude is
        // asserted.
        ReportCache.getInstance().clearAll();
        LocationWebActivity screen = Robolectric.buildActivity(LocationWebActivity.class,
                new Intent(ctx, LocationWebActivity.class).putExtra("locationKey", "subscriptionLocation2")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge method is called directly with the name, latitude and longitude as strings,
        // before Done is tapped.
        new JsBridge(screen).updateLocation("Blk 5 Ang Mo Kio Ave 6", "1.3691", "103.8454");
        screen.findViewById(R.id.txt_navigation_bar_done).performClick();

        // Waits on the GeoLocation2Status flag before reading the server's record of this
        // rescuer's favourites.
        waitFor(() -> EncryptedPrefs.getPreferences(ctx).getBoolean("GeoLocation2Status", false));
        Map<String, Object> saved = server.rescuer(rescuer.id).favourites;
        assertEquals("Blk 5 Ang Mo Kio Ave 6", saved.get("Name2"));
        // The location is stored as one "lat,lon" string. Slot 2 is expected enabled and slot 1
        // left at 0.
        assertEquals("1.3691,103.8454", saved.get("Location2"));
        assertEquals(1, ((Number) saved.get("Status2")).intValue());
        assertEquals(0, ((Number) saved.get("Status1")).intValue());
        assertEquals("1.3691", ReportCache.getInstance().getCurrentLatitude());
        assertEquals("Blk 5 Ang Mo Kio Ave 6", EncryptedPrefs.getPreferences(ctx).getString("GeoLocation2Name", ""));
    }

    @Test
    public void submittedPagesLoadWithTheRescuerIdAndShowTheOfflinePageOnce() {
        // ResponderApi is constructed before the ERToken is read, and the expected page URL
        // carries that token.
        new ResponderApi(ctx);
        String token = new TokenManager(ctx).getTokenNamed("ERToken");
        ViewSubmittedMediaActivity screen = Robolectric.buildActivity(ViewSubmittedMediaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView page = screen.findViewById(R.id.webview);
        assertEquals(server.root() + "/mobile/ViewSubmittedMediaCaseList?rescuerid=" + rescuer.id + "&token=" + token,
                shadowOf(page).getLastLoadedUrl());

        // Offline, a finished page brings the offline page, whose own finish loads nothing more.
        WebView feedback = Robolectric.buildActivity(ViewSubmittedFeedbackActivity.class).setup().get().findViewById(R.id.webview);
        // A null active network makes the device look offline to both web views.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Each pass finishes the view's current page while offline and runs the queued tasks. It
        // then expects the offline page as the last load and nothing left queued, so the offline
        // page's own finish must not trigger another load.
        for (WebView view : new WebView[]{page, feedback}) {
            shadowOf(view).performSuccessfulPageLoadClientCallbacks();
            shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
            // The ten-task cap keeps a page that keeps reloading from hanging the test. A looper
            // still busy after the cap fails the idle check below.
            for (int i = 0; i < 10 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals("file:///android_asset/networkerrorpage.html", shadowOf(view).getLastLoadedUrl());
            assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        }
    }
}
