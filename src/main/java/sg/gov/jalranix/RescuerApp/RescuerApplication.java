/*
 * Process-wide application object that other code reaches through the static getInstance. onCreate
 * opens the database session, then stops there if StartupGuard says to skip. Otherwise it sets up
 * ServiceLocator, Tracker, Firebase messaging and file logging, binds MyLocationServices and
 * registers a receiver for location provider changes. The bound service reaches the location
 * getters only when onServiceConnected runs; until then they return null.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.IBinder;

import app.common.DateFormats;
import app.common.Logger;
import app.common.StorageUtils;

import com.bosphere.filelogger.FL;
import com.bosphere.filelogger.FLConfig;
import com.bosphere.filelogger.FileFormatter;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import app.util.StartupGuard;

import receiver.DownloadCompleteReceiver;

import sg.gov.jalranix.rescuer.BroadcastReceiver.GPSBroadcastReceiver;
import sg.gov.jalranix.rescuer.BroadcastReceiver.MyLocationServices;

import app.api.ResponderApi;
import app.dispatch.CaseState;
import app.tracker.Tracker;
import app.tracker.TrackerEnvironment;
import service.ServiceLocator;
import session.DaoMaster;
import session.DaoSession;

public class RescuerApplication extends Application {

    /**
     * Set first thing in onCreate and null before that, a case getAppContext handles.
     */
    private static RescuerApplication instance;
    private DownloadCompleteReceiver downloadReceiver;
    private MyLocationServices locationServices;
    /**
     * Same service object as locationServices, assigned together with it in onServiceConnected.
     * refreshLocationService checks this one.
     */
    private MyLocationServices connectedService = null;

    public static RescuerApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /** The database session, opened in onCreate; the repositories use it. */
    private DaoSession daoSession;

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** The case in hand (pending, arrived, ended), one object for the alert, poller and case pages. */
    private final CaseState caseState = new CaseState();

    public CaseState getCaseState() {
        return caseState;
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
    }

    public ResponderApi getServiceClient() {
        return ServiceLocator.getInstance().getClient();
    }

    public DownloadManager getDownloadManager() {
        return (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
    }
    public MyLocationServices getLocationServices(){
        return locationServices;
    }

    /** The bound location service also runs the arrive reminder (cancelReminder). */
    public MyLocationServices getReminderManager(){
        return locationServices;
    }

    /**
     * Each call creates a new receiver and replaces the reference, so only the latest one can be
     * unregistered below.
     */
    public void registerDownloadReceiver() {
        downloadReceiver = new DownloadCompleteReceiver();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void refreshLocationService(){
        // Does nothing until the location service has connected.
        if(connectedService != null)
            connectedService.requestLocationUpdates();
    }

    public void setLocationServices(MyLocationServices service){
        locationServices = service;
    }


    public void unregisterDownloadReceiver() {
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
                // Cleared so a second call does nothing. Any exception from unregisterReceiver is
                // logged, not thrown.
                downloadReceiver = null;
            }
        } catch (Exception ex) {
            Logger.logError("Exception happened unregistered mediaReceiver ->" + ex.getMessage());
        }
    }


    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to MyLocationServices.LocalBinder to reach the service object
            // directly.
            MyLocationServices.LocalBinder binder = (MyLocationServices.LocalBinder) service;
            setLocationServices(binder.getService());
            connectedService = binder.getService();
            Logger.logError("Location Service Connected");

            // Location updates start as soon as the binding is made.
            connectedService.requestLocationUpdates();
        }

        // Disconnection leaves both service fields pointing at the old object.
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Opened before the StartupGuard check, so getDaoSession works even when the rest of setup
        // is skipped.
        daoSession = DaoMaster.init(this);

        // The early return skips everything below: the service client, tracker, Firebase
        // auto-init, logging, the location binding and the GPS receiver.
        if(StartupGuard.shouldSkip(this)) return;

        // Initialize service factory
        ServiceLocator.init(this);
        Tracker.initialize(this, TrackerEnvironment.PRODUCTION);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        try {
            // Caps log files at 1024*1024*5 = 5,242,880 bytes in total, written under the
            // app-named external directory.
            FLConfig config = new FLConfig.Builder(this)
                    .defaultTag(getString(R.string.app_name))
                    .minLevel(0)
                    .logToFile(true)
                    .formatter(new FileFormatter() {
                        @Override
                        public String formatLine(long millis, String level, String tag, String message) {
                            // The time is the current moment formatted with
                            // DateFormats.logTimestampFormat. Each line reads "time pid-tid
                            // level/tag: message".
                            String time = DateFormats.logTimestampFormat.format(new Date());
                            int pid = android.os.Process.myPid();
                            int tid = android.os.Process.myTid();
                            return String.format(Locale.ENGLISH, "%s %d-%d %s/%s: %s", time, pid, tid, level, tag, message);
                        }

                        @Override
                        public String formatFileName(long millis) {
                            // Every file gets the same name: the app name plus ".log".
                            return getString(R.string.app_name) + ".log";
                        }
                    })
                    .dir(new File(StorageUtils.getExternalDirPath(this, getString(R.string.app_name))))
                    .retentionPolicy(2)
                    .maxTotalSize(1024*1024*5)//5MB
                    .build();


            // The location binding and the GPS receiver sit in the same try, so an exception while
            // building the logger config skips them too.
            FL.init(config);
            FL.setEnabled(true);

            Intent locationIntent = new Intent(this, MyLocationServices.class);
            // BIND_AUTO_CREATE creates the service if it is not running. The connection callback
            // fills the service fields later, asynchronously.
            bindService(locationIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            registerReceiver(new GPSBroadcastReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        }catch (Exception e){
            Logger.logError("Exception RescuerApplication onCreate "+ e.getMessage());
        }

    }
}
