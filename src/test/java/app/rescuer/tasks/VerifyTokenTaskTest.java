package app.rescuer.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.api.ResponderApiTest;
import app.util.EncryptedPrefs;
import server.StandInServer;
import sg.gov.jalranix.rescuer.TokenManager.TokenManager;

@RunWith(RobolectricTestRunner.class)
public class VerifyTokenTaskTest {

    private StandInServer server;
    private StandInServer.Rescuer rescuer;
    private Activity host;
    private JSONObject request;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        rescuer = server.registerRescuer("91234567", "Tan Wei Ling");
        // signIn also clears any cached ERToken, so each test starts by fetching a token for this
        // rescuer.
        ResponderApiTest.signIn(host, server, rescuer);
        request = new JSONObject().put("rescuerId", String.valueOf(rescuer.id));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void keepsAValidSession() throws Exception {
        // get() blocks until the background work has finished and returns the task's answer.
        assertTrue(new VerifyTokenTask(host).execute(request).get());
        assertEquals(String.valueOf(rescuer.id), EncryptedPrefs.getPreferences(host).getString("id2", null));
    }

    @Test
    public void clearsAnInvalidSession() throws Exception {
        // Fetching a token first means there is a stored token in place when the server revokes
        // it.
        new TokenManager(host).getTokenNamed("ERToken");
        server.revokeTokens(rescuer.id);

        assertFalse(new VerifyTokenTask(host).execute(request).get());
        // Idling runs the main-looper work posted by the task, and the assertions below check that
        // the session has been removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EncryptedPrefs.getPreferences(host).getString("id2", null));
        // "Extra" is removed along with "id2", so no new token can be fetched until the rescuer
        // signs in again.
        assertNull(EncryptedPrefs.getPreferences(host).getString("Extra", null));
    }
}
