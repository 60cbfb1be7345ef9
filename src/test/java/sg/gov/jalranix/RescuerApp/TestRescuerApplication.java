package sg.gov.jalranix.RescuerApp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import app.util.AndroidKeyStoreStandIn;
import sg.gov.jalranix.rescuer.BroadcastReceiver.MyLocationServices;

/**
 * The host's part of every test (Robolectric uses it in place of RescuerApplication by its name): the device as the
 * app meets it on a phone, before the app starts: a plain unrooted build, the AndroidKeyStore, and the binder of
 * MyLocationServices for bindService, created on the main thread before the app's connection hears of it, as
 * the system creates a service that is bound with BIND_AUTO_CREATE.
 */
public class TestRescuerApplication extends RescuerApplication {
    public ServiceController<MyLocationServices> service;

    @Override
    public void onCreate() {
        PlainDevice.plainPhone();
        AndroidKeyStoreStandIn.install();
        service = Robolectric.buildService(MyLocationServices.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, MyLocationServices.class),
                service.get().onBind(null));
        new Handler(Looper.getMainLooper()).post(service::create);
        super.onCreate();
    }
}
