/*
 * Drives EGuideActivity against a local StandInServer. setUp signs in, clears the media-list stamp
 * and runs MediaListTask until the repository holds at least three items, so every test starts
 * with the server's media already stored. open builds the activity for one case type, list lays
 * out its RecyclerView so rows exist, and titles reads those rows. The download test clicks a row
 * and confirms the dialog, then does DownloadManager's work itself by copying the file and
 * broadcasting completion, and checks the stored item and the viewer that is started.
 */
package sg.gov.jalranix.RescuerApp.EGuide;

import sg.gov.jalranix.RescuerApp.TestRescuerApplication;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.api.ResponderApiTest;
import app.data.MediaRepository;
import app.model.MediaItem;
import app.rescuer.tasks.MediaListTask;
import app.util.AndroidKeyStoreStandIn;
import app.util.AppPrefs;
import app.util.DialogHelper;
import server.StandInServer;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;
import sg.gov.jalranix.rescuer.BroadcastReceiver.MyLocationServices;
import types.CaseTypes;

/** The e-guide lists the server's media for a case type, downloads one and opens it when done. */
@RunWith(RobolectricTestRunner.class)
public class EGuideActivityTest {


    /**
     * Started fresh for every test in setUp and stopped in tearDown, so no test sees another's
     * server state.
     */
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; server.root() then gives the address that the
        // app's requests and the expected URIs use.
        server = StandInServer.start(0);
        ResponderApiTest.signIn(app, server, server.registerRescuer("91234567", "Tan Wei Ling"));
        // The media list as the main screen fetches it at start (AppPrefs is a process singleton: a fresh install's stamp).
        AppPrefs.getInstance().setMedialistLastUpdated("");
        // This activity only serves as the host MediaListTask is built with; the screens under
        // test are built later by open.
        EGuideActivity host = Robolectric.buildActivity(EGuideActivity.class).setup().get();
        // The task finishes asynchronously; the loop idles the main looper every 100 ms so its
        // main-thread work runs, and stops at three stored items or after 20 seconds, leaving a
        // timeout to surface as a failed assertion in the test.
        new MediaListTask(host).execute();
        for (long end = System.currentTimeMillis() + 20000;
             MediaRepository.getInstance().getAll().size() < 3 && System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs create, start and resume, so the list for the "CaseType" extra is built before
     * the activity is returned.
     */
    private static EGuideActivity open(CaseTypes.CaseType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EGuideActivity.class).putExtra("CaseType", type.getValue());
        return Robolectric.buildActivity(EGuideActivity.class, intent).setup().get();
    }

    /**
     * An exact 1080x1920 measure and layout makes the RecyclerView create and bind its visible
     * rows before getChildCount is read.
     */
    private static RecyclerView list(EGuideActivity screen) {
        RecyclerView list = screen.findViewById(R.id.mediaListRv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Each visible row's title is followed by ';', so two rows give "A;B;" and an empty list gives
     * "".
     */
    private static String titles(EGuideActivity screen) {
        RecyclerView list = list(screen);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.mediaTitle)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void listsTheServersMediaForTheCaseType() {
        // The expected strings check both the filtering by case type and the order in which the
        // rows appear.
        assertEquals("Hands-only CPR;Using an AED;", titles(open(CaseTypes.CaseType.CARDIAC)));
        assertEquals("Using a fire extinguisher;", titles(open(CaseTypes.CaseType.FIRE)));
    }

    @Test
    public void aFinishedDownloadMarksTheItemAndOpensIt() throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, the system from 1 (0 means "none" to the app): take 0 first.
        dm.enqueue(new DownloadManager.Request(Uri.parse(server.root())));
        EGuideActivity screen = open(CaseTypes.CaseType.CARDIAC);
        // The first CARDIAC row is the "Hands-only CPR" item, M001 in the asserts below; its click
        // opens a confirmation dialog held by DialogHelper, whose positive button starts the
        // download.
        list(screen).getChildAt(0).findViewById(R.id.mediaItemView).performClick();
        DialogHelper.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the item has a download reference before the
        // repository is read.
        shadowOf(Looper.getMainLooper()).idle();

        // If no M001 item is found, id stays 0 and picks up the request enqueued first, which then
        // fails the URI assert.
        long id = 0;
        for (MediaItem m : MediaRepository.getInstance().getAll()) if (m.getMediaID().equals("M001")) id = m.getDownloadRefId();
        // The shadow request keeps the URI and destination the activity gave DownloadManager.
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(id));
        assertEquals(server.root() + "/Mobile/DownloadMedia?mediaId=M001", request.getUri().toString());
        // What DownloadManager does: fetch the file to the destination, then report it complete.
        File target = new File(request.getDestination().getPath());
        // The destination's parent directories may not exist yet in the test sandbox, so they are
        // created before the copy.
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The request is marked successful first, and completion is then broadcast with the same
        // id the repository stored.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling delivers the broadcast to the activity's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        // The item is found again by its download id; the asserts check that it is marked
        // downloaded and that CustomMediaView was started with the title and the file Uri of the
        // copied file.
        MediaItem item = MediaRepository.getInstance().getByDownloadId(id);
        assertTrue(item.isMediaDownloaded());
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomMediaView.class.getName(), opened.getComponent().getClassName());
        assertEquals("Hands-only CPR", opened.getStringExtra("mediaTitle"));
        assertEquals(Uri.fromFile(target), opened.getParcelableExtra("media"));
    }
}
