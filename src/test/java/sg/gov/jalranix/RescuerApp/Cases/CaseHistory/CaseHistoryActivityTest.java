/*
 * Seeds a StandInServer with three cases, leaves one pending, accepts one and marks one arrived,
 * then loads them through LoadEntriesTask into CacheManager and checks that CaseHistoryActivity
 * lists each under its tab. Sign-in is done by writing id2 and Extra straight into EncryptedPrefs,
 * and the status updates go through the app's own ResponderApi. The test waits until the cache
 * holds all three records before building the screen, since the tabs are filled from what has
 * loaded.
 */
package sg.gov.jalranix.RescuerApp.Cases.CaseHistory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.ResponderApi;
import app.data.CacheManager;
import app.rescuer.tasks.LoadEntriesTask;
import app.util.AndroidIdCipher;
import app.util.EncryptedPrefs;
import server.StandInServer;
import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.rescuer.TokenManager.ERTokenFetcher;

/** Case history lists the server's entries under Notified, Accepted and Arrived. */
@RunWith(RobolectricTestRunner.class)
public class CaseHistoryActivityTest {

    /**
     * RecyclerView attaches rows only after measure and layout, so a fixed 1080 × 1920 pass is
     * forced before counting children; each address ends with ';', so "A;" means exactly one row.
     */
    private static String rows(CaseHistoryActivity screen) {
        RecyclerView list = screen.findViewById(R.id.caseHistoryRv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.caseAddressText)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void listsTheServersEntriesUnderTheirStatus() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Points the app's requests at this server's root.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_root", server.root()).commit();
            StandInServer.Rescuer rescuer = server.registerRescuer("91234567", "Tan Ah Kow");
            // clear() drops prefs left by other code; Extra holds the secret:id hash in decrypted
            // form, since the cipher's encrypt gives the hash back.
            EncryptedPrefs.getPreferences(app).edit().clear().putString("id2", String.valueOf(rescuer.id))
                    .putString("Extra", AndroidIdCipher.decrypt(app.getContentResolver(),
                            ERTokenFetcher.getHashString(rescuer.secret + ":" + rescuer.id))).commit();
            server.dispatchCase(1.3521, 103.8198, 1, "Blk 1 Pending Rd", "Pending Rd");
            long accepted = server.dispatchCase(1.3522, 103.8198, 1, "Blk 2 Accepted Rd", "Accepted Rd");
            long arrived = server.dispatchCase(1.3523, 103.8198, 2, "Blk 3 Arrived Rd", "Arrived Rd");
            ResponderApi api = new ResponderApi(app);
            // Status changes go through ResponderApi so the server holds one accepted and one
            // arrived case, leaving the first pending.
            api.updateRescuerStatus(new JSONObject().put("caseId", accepted).put("rescuerStatus", "Accept"));
            api.updateRescuerStatus(new JSONObject().put("caseId", arrived).put("rescuerStatus", "Arrive"));

            new LoadEntriesTask(app).execute();
            // Polls every 100 ms for up to 20 s, idling the main looper, until the cache holds all
            // three records.
            for (long end = System.currentTimeMillis() + 20000;
                 CacheManager.getInstance().getRecords().size() < 3 && System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
            }

            CaseHistoryActivity screen = Robolectric.buildActivity(CaseHistoryActivity.class).setup().get();
            // The Arrived tab is the one shown first, with its case count in the label.
            assertEquals("Arrived (1)", ((TextView) screen.findViewById(R.id.arrivedBtn)).getText().toString());
            assertEquals("Blk 3 Arrived Rd;", rows(screen));
            // Each tab click refilters the list, so rows() must show only that tab's single case.
            screen.findViewById(R.id.notifiedBtn).performClick();
            assertEquals("Blk 1 Pending Rd;", rows(screen));
            screen.findViewById(R.id.acceptedBtn).performClick();
            assertEquals("Blk 2 Accepted Rd;", rows(screen));
        } finally {
            server.stop();
        }
    }
}
