/*
 * Readies the simulated device inside Application.onCreate, before RescuerApplication's own
 * startup runs at its end. It clears Dexter's singleton, applies PlainDevice's build, installs the
 * keystore and gives every media source a 1000 ms duration. It also routes bindService for
 * MyLocationServices to a service built here, whose create is posted to the main looper. waitFor
 * is the shared helper that pumps the looper until a condition holds, and fails the test if it
 * never does.
 */
package sg.gov.jalranix.RescuerApp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.karumi.dexter.Dexter;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import app.util.AndroidKeyStoreStandIn;
import sg.gov.jalranix.rescuer.BroadcastReceiver.MyLocationServices;

/**
 * The host's part of every test (Robolectric uses it in place of RescuerApplication by its name): the device as the
 * app meets it on a phone, before the app starts: a plain unrooted build, the AndroidKeyStore, and the binder of
 * MyLocationServices for bindService, created on the main thread before the app's connection hears of it, as
 * the system creates a service that is bound with BIND_AUTO_CREATE; and sounds that play, as a phone's ringtones do.
 */
public class TestRescuerApplication extends RescuerApplication {
    public ServiceController<MyLocationServices> service;

    @Override
    public void onCreate() {
        // a fresh process: no permission request of an earlier test is still waiting in Dexter
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        PlainDevice.plainPhone();
        AndroidKeyStoreStandIn.install();
        // Every data source reports a 1000 ms duration, so media players can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // nothing the app sends at start leaves this machine; each test then points it at its stand-in server
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("server_root", "http://127.0.0.1:9").commit();
        service = Robolectric.buildService(MyLocationServices.class);
        // bindService returns this binder, taken from the service before create has run. create is
        // posted, so it runs on the next pass of the main looper, ahead of connection callbacks
        // queued later.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MyLocationServices.class),
                service.get().onBind(null));
        new Handler(Looper.getMainLooper()).post(service::create);
        // super.onCreate comes last, so the app starts on the device prepared above.
        super.onCreate();
    }

    /** Runs the main looper until done holds, for at most about 5 s of the background work it waits on. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms give the 5 s bound. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
