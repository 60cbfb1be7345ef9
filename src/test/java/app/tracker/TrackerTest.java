/*
 * Checks that Tracker delivers a structured event to the collector served by StandInServer, and
 * that ScreenState links each screen view to the one before it. The first test writes the server's
 * root into server_root, clears the Tracker singleton by reflection, initializes it, then polls
 * the server's analytics until the event fields appear.
 */
package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;
import tracking.ScreenState;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackerTest {

    @Test
    public void trackedEventReachesTheCollector() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The connection's type name, which the tracker's mobile context reads (the host leaves it null).
            NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
            // Written before initialize, so the tracker is built against this server's address.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_root", server.root()).commit();
            // The tracker is a process-wide singleton: start it afresh against this server.
            Field instance = Tracker.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);

            Tracker.initialize(context, TrackerEnvironment.STAGING);
            Tracker.trackEvent("Track RescuerID", "42");

            String sent = "";
            // Polls up to 100 times, 200 ms apart (about 20 s), stopping as soon as the payload
            // contains se_ac; the event is sent in the background.
            for (int i = 0; i < 100 && !sent.contains("se_ac"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(200);
                sent = server.analytics().toString();
            }
            // se_ac must hold the first trackEvent argument and se_ca the second; the whole
            // payload is the failure message.
            assertTrue(sent, sent.contains("\"se_ac\":\"Track RescuerID\"") && sent.contains("\"se_ca\":\"42\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void screenViewCarriesThePreviousScreensId() {
        // Two fresh activities in turn: the second screen view's previousId must equal the first's
        // id, and its own id must be new.
        ScreenState state = new ScreenState();
        state.updateFromActivity(Robolectric.buildActivity(Activity.class).get());
        Object firstId = ((Map<?, ?>) state.buildScreenViewContext().getMap().get("data")).get("id");
        state.updateFromActivity(Robolectric.buildActivity(Activity.class).get());
        Map<?, ?> second = (Map<?, ?>) state.buildScreenViewContext().getMap().get("data");
        assertEquals(firstId, second.get("previousId"));
        assertNotEquals(firstId, second.get("id"));
    }
}
