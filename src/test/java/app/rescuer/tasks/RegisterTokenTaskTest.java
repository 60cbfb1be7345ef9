package app.rescuer.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The device registers its push token with the server, as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTokenTaskTest {

    @Test
    public void deviceRegistersItsPushToken() throws Exception {
        StandInServer server = StandInServer.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_root", server.root()).commit();
            StandInServer.Rescuer rescuer = server.registerRescuer("91234567", "Tan Ah Kow");
            // getResult is read straight away, so the token has to be available without waiting on
            // the task.
            String token = FirebaseMessaging.getInstance().getToken().getResult();

            // execute returns at once, and the request finishes in the background.
            new RegisterTokenTask(0, String.valueOf(rescuer.id), token, "A").execute();

            // The loop polls every 100 ms for up to 20 s, idling the main looper so the task's
            // posted work can run. It stops as soon as the server has recorded any device field.
            for (long end = System.currentTimeMillis() + 20000;
                 rescuer.device.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(100)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(token, rescuer.device.get("PushToken"));
            assertEquals("A", rescuer.device.get("Platform"));
        } finally {
            server.stop();
        }
    }
}
