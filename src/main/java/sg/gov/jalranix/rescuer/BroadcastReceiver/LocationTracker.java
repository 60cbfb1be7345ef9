/*
 * Base for a platform-specific location tracker: subclasses supply the provider calls (request,
 * remove, configure, fetch), and this class turns each fix into a local broadcast, a refreshed
 * ongoing notification and an arrival check. The arrival check reads the case and rescuer status
 * from encrypted preferences. When the rescuer comes within the configured distance it starts a
 * repeating reminder alarm and reports an arrival status once, and it retunes the update rate by
 * status. createNotificationChannel must run before onNewLocation, because it sets the
 * notification manager that onNewLocation uses. Inner AsyncTasks send fixes and status changes to
 * the server off the main thread.
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import app.api.ResponderApi;
import app.common.Logger;
import app.dispatch.CaseInfo;
import app.util.ApiException;
import app.util.EncryptedPrefs;
import app.util.ErrorLogger;
import app.util.UpdateRequiredException;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sg.gov.jalranix.RescuerApp.R;
import sg.gov.jalranix.RescuerApp.RescuerApplication;

public abstract class LocationTracker {

    private static final String PACKAGE_NAME = "sg.gov.jalranix.rescuer";

    /**
     * Also used as the name of the shared background HandlerThread.
     */
    private static final String TAG = "d";

    private static final String CHANNEL_ID = "channel_01";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME +
            ".started_from_notification";
    /**
     * A fixed id, so each notify in onNewLocation replaces the same notification instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 12345678;

    /**
     * restartServiceFast asks for fixes at this interval, with half of it (500 ms) as the fastest
     * rate.
     */
    static final long UPDATE_FAST_INTERVAL_IN_MILLISECONDS = 1000;
    /**
     * Latitude and longitude are narrowed to float, so readers must use getFloat with these keys
     * and get less precision than the Location held. LocationUploadTask calls this after the
     * server accepts a fix.
     */
    public void saveLocationPreferences(Location location){
        Logger.logError("location fetching  saveLocationPreferences");
        mSharedPreferences = EncryptedPrefs.getPreferences(RescuerApplication.getInstance());
        mSharedPreferences.edit().putFloat("rescuerLocationLat",  (float)location.getLatitude()).apply();
        mSharedPreferences.edit().putFloat("rescuerLocationLong",  (float)location.getLongitude()).apply();

    }

    /*
     * The broadcast
     */
    public static final String ACTION_BROADCAST = PACKAGE_NAME + ".broadcast";
    /**
     * Extra key under which onNewLocation puts the Location in the ACTION_BROADCAST intent.
     */
    private static final String EXTRA_LOCATION = PACKAGE_NAME + ".location";
    public abstract Location returnCurrentLocation(Context context);

    public abstract void requestLocationUpdate();

    public abstract void removeLocationUpdates();

    /**
     * Accuracy is passed by name. Callers here use "HIGH" and "BALANCED", and pass -1 as the
     * smallest displacement in the fast and ping modes.
     */
    public abstract void setConfigSetting(String accuracy, long interval, long fastestInterval,
                                          float smallestDisplacement);

    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 500;

    /*Notification Manager*/
    private NotificationManager mNotificationManager;

    private Location mLocation;

    Context mContext;

    private CaseInfo currentCase;

    private int reminderInterval;

    private int reminderDistance;
    /**
     * Static, so the once-per-arrival guard is shared by every tracker instance. In this class
     * only setReminderNotified changes it.
     */
    private static boolean reminderNotified;
    /**
     * Assigned just before startReminderNotification, which hands this intent to the alarm.
     */
    PendingIntent pendingIntent;

    private String rescuerStatus = null;
    private String caseStatus = null;
    private SharedPreferences mSharedPreferences;

    /**
     * Replaced by restartService inside its delayed block, so these change only when the restart
     * actually runs.
     */
    boolean onPing = false;
    String caseID = null;
    private static HandlerThread handlerThread;


    /**
     * Must run before onNewLocation, because this is where mNotificationManager is set and
     * onNewLocation calls notify on it. The static HandlerThread is created and started only on
     * the first call; later calls reuse it.
     */
    void createNotificationChannel(Context context) {
        Logger.logError("createNotificationChannel ");
        if (handlerThread == null) {
            handlerThread = new HandlerThread(TAG);
            handlerThread.start();
        }
        mNotificationManager = (NotificationManager) RescuerApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger.logError("createNotificationChannel start create");
            CharSequence name = context.getString(R.string.app_name);
            // Create the channel for the notification
            NotificationChannel channel =
                    new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);

            // Set the Notification Channel for the Notification Manager.
            mNotificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * Builds the ongoing notification. setOnlyAlertOnce lets onNewLocation re-post it on every fix
     * without alerting again while it is still shown.
     */
    public Notification getNotification(Context context) {
        Logger.logError("getNotification ");
        Intent intent = new Intent(context, MyLocationServices.class);
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText("You are currently connected to myResponder")
                .setOnlyAlertOnce(true)
                .setContentTitle(
                        LocationPrefs.getAppName(context))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setTicker("You are currently connected to myResponder")
                .setSound(null).setStyle(new NotificationCompat.BigTextStyle().bigText("You are currently connected to myResponder")).setWhen(System
                        .currentTimeMillis());


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID); // Channel ID
        }
        return  builder.build();
    }

    /**
     * Called with each new fix. It keeps the context and the fix (RescuerStatusTask later reads
     * mContext), then broadcasts the fix, refreshes the notification and runs the arrival check,
     * in that order.
     */
    public void onNewLocation(Location location, Context context) {
        Logger.logError("OnNewLocation ");
        mContext = context;
        mLocation = location;
        // Notify anyone listening for broadcasts about the new location.
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get the fix.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);

        // Update the notification content.
        mNotificationManager.notify(NOTIFICATION_ID,  getNotification(context));

        checkArriveReminderShow(location,context);
    }
    public abstract void requestHuaweiUpdateWithCallback(Activity activity);

    void requestLocationWithCallback(Activity activity){
        Logger.logError("location fetching requestLocationWithCallback ");
        requestHuaweiUpdateWithCallback(activity);

    }

    public abstract void fetchLocation(Context context) throws ApiException, JSONException;

    public abstract void createLocationRequest(boolean onPing);

    /**
     * Reads the case state from encrypted preferences on every fix. Example: the case is OPN, the
     * rescuer is ACC, reminderDistance is 200 and the fix is 150 m from the case, so 150 <= 200.
     * The first such fix starts the reminder alarm and sends "Arrive GPS"; later fixes inside the
     * radius do nothing more while reminderNotified stays true.
     */
    private void checkArriveReminderShow(Location location, final Context context) {
        Logger.logError("checkArriveReminderShow ");


        mSharedPreferences = EncryptedPrefs.getPreferences(context);
        caseStatus = mSharedPreferences.getString("caseStatus", null);
        rescuerStatus = mSharedPreferences.getString("rescuerStatus", null);
        // Both default to 0. With reminderDistance 0, only a fix exactly at the case point counts
        // as arrived.
        reminderDistance = mSharedPreferences.getInt("reminderDistance", 0);
        reminderInterval  = mSharedPreferences.getInt("reminderInterval", 0);

        String currentCaseJSON = mSharedPreferences.getString("currentCase", "{}");


        // Only an accepted rescuer on an open case with stored case details is checked. The null
        // checks come first, so equals is never called on null.
        if (!currentCaseJSON.equals("{}") && caseStatus != null && caseStatus.equals("OPN") && rescuerStatus != null && rescuerStatus.equals("ACC") ) {

            currentCase = new CaseInfo(mSharedPreferences.getString("currentCase", "{}"));
            Location caseLocation = new Location("caseLocation");

            caseLocation.setLatitude(currentCase.getLatitude());
            caseLocation.setLongitude(currentCase.getLongitude());
            // distanceTo returns metres, so reminderDistance is compared in metres.
            float distance = location.distanceTo(caseLocation);
            Logger.logError("reminder distance ");
            if(distance <= reminderDistance){
                Logger.logError("reminder distance < reminder");

                if(reminderNotified == false){
                    Logger.logError("reminder distance < reminder notified");
                    Intent intent = new Intent(context,ArriveReminderReceiver.class);
                    // This must be assigned before startReminderNotification, which passes this
                    // field to the alarm.
                    pendingIntent = PendingIntent.getBroadcast(context, 0,intent , 0);
                    startReminderNotification(reminderInterval);
                    // Set before the status task starts, so later fixes inside the radius skip
                    // this block.
                    setReminderNotified(true);
                    new RescuerStatusTask().execute("Arrive GPS");

                }

            }else{
                // This runs on every fix outside the radius, so leaving the area stops any running
                // reminder and lets it start again, e.g. for the next case.
                Logger.logError("reminder distance < reminder notified cancel reminder");
                RescuerApplication.getInstance().getReminderManager().cancelReminder();
            }

            Logger.logError("reminder distance < reminder notified cancel reminder done");
            // Runs on every fix while the case is active, inside or outside the radius, keeping
            // updates at a 3 s interval with no displacement filter.
            setConfigSetting("HIGH", 3000, 3000, 0.0f);
            requestLocationUpdate();

        }
        // Separate from the block above: once the status is ARR, updates fall back to a 5-minute
        // interval, a 1-minute fastest rate and a 100 m minimum displacement.
        if (rescuerStatus != null && rescuerStatus.equals("ARR")) {

            Logger.logError("reminder distance < reminder notified cancel reminder set back to normal");
            setConfigSetting("BALANCED", 300000, 60000, 100);
            requestLocationUpdate();

        }

    }
    /**
     * Returns the value just stored.
     */
    public boolean setReminderNotified(boolean flag) {
        Logger.logError("location fetching setReminderNotified "+flag);
        reminderNotified = flag;
        return reminderNotified;
    }

    /**
     * The repeat interval is minute converted to milliseconds, e.g. 5 gives 5 * 1000 * 60 = 300000
     * ms. The first alarm is due at once because the start time is now. Uses the pendingIntent
     * field as set by checkArriveReminderShow.
     */
    public void startReminderNotification(int minute) {
        Logger.logError("location fetching startReminderNotification "+minute);
        AlarmManager alarmManager = RescuerApplication.getInstance().getAlarmManager();
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                minute * 1000 * 60, pendingIntent);

    }
    /**
     * Stops updates at once and requests them again 2 s later on the main looper, after rebuilding
     * the request for onPing.
     */
    public void restartService(boolean onPing, String caseID) {
        Logger.logError("location fetching restartservice");

        removeLocationUpdates();

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(() -> {

            createLocationRequest(onPing);
            this.onPing = onPing;
            this.caseID = caseID;
            requestLocationUpdate();

        }, 2000);
    }
    public void restartServiceFast() {
        Logger.logError("location fetching restartservice fast");

        removeLocationUpdates();

        Handler handler = new Handler(Looper.getMainLooper());

        // Same 2 s gap as restartService, then high accuracy at 1000 ms, fastest 500 ms and -1 as
        // the displacement.
        handler.postDelayed(() -> {

            setConfigSetting("HIGH",
                    UPDATE_FAST_INTERVAL_IN_MILLISECONDS,
                    UPDATE_FAST_INTERVAL_IN_MILLISECONDS / 2,
                    -1);
            requestLocationUpdate();

        }, 2000);
    }

    /**
     * True only for rescuerMode 2; a missing value reads as 0 and gives false.
     */
    public boolean shouldUpdateFast() {
        mSharedPreferences = EncryptedPrefs.getPreferences(RescuerApplication.getInstance());
        int rescuerMode = mSharedPreferences.getInt("rescuerMode", 0);
        if (rescuerMode == 2) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Posts a rescuer status for currentCase. Its result is inverted: true means the call failed,
     * and onPostExecute then shows a toast.
     */
    private class RescuerStatusTask extends AsyncTask<String, Boolean, Boolean> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {
            Logger.logError("AsyncUpdateRescuerStatus Start");
            // Uses mContext and currentCase as set by onNewLocation and checkArriveReminderShow,
            // which run before this task is started.
            ResponderApi responderApi = new ResponderApi(mContext);
            JSONObject json = new JSONObject();
            try {
                json.putOpt("caseId", Long.parseLong(currentCase.caseId)).putOpt("rescuerStatus", params[0]);
                responderApi.updateRescuerStatus(json);
                // Here false means success.
                return false;
            } catch (JSONException e) {
                ErrorLogger.logException(RescuerStatusTask.class.getSimpleName(), e);
            } catch (UpdateRequiredException e) {
                ErrorLogger.logException(RescuerStatusTask.class.getSimpleName(), e);
            } catch (ApiException e) {
                ErrorLogger.logException(RescuerStatusTask.class.getSimpleName(), e);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Logger.logError("AsyncUpdateRescuerStatus Done" + result);
            if (result){
                Toast.makeText(mContext, "Network Error. \nPlease check your network connection and try again.", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Sends one fix to the server. Only when the API reports success does it store the fix,
     * through saveLocationPreferences on the main thread.
     */
    public class LocationUploadTask extends AsyncTask<Void, Void, Boolean> {
        private Location location = null;
        LocationUploadTask(Location location) {
            this.location = location;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Logger.logError("AsyncSentLocationToServer Start");
                JSONObject json = new JSONObject();
                String rescuerID = EncryptedPrefs.getPreferences(RescuerApplication.getInstance()).getString("id2", "");
                // No upload happens when the id is absent (the default) or stored as -1; the task
                // then reports false and nothing is saved.
                if ("".equals(rescuerID) || rescuerID.equals("-1")) {
                    return false;
                }
                try {
                    json.putOpt("Latitude", location.getLatitude()).putOpt("Longitude", location.getLongitude());
                    ResponderApi api = new ResponderApi(RescuerApplication.getInstance());
                    // The server result is passed straight through. The listed exceptions are
                    // logged and fall through to false.
                    return api.updateLocation(json);
                } catch (JSONException e) {
                    ErrorLogger.logException(LocationUploadTask.class.getSimpleName(), e);
                } catch (UpdateRequiredException e) {
                    ErrorLogger.logException(LocationUploadTask.class.getSimpleName(), e);
                } catch (ApiException e) {
                    ErrorLogger.logException(LocationUploadTask.class.getSimpleName(), e);
                }
            }catch (Exception e){

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Logger.logError("AsyncSentLocationToServer Done");
            // result is checked for null before unboxing.
            if (result !=null && result) {
                saveLocationPreferences(location);
            }
        }
    }
    /**
     * With onPing true, the high-accuracy settings are always applied; otherwise they apply only
     * for an accepted rescuer on an open case with stored details. It only changes the config and,
     * unlike checkArriveReminderShow, does not call requestLocationUpdate.
     */
    public void setHighAccuracyForCase(boolean onPing){
        Logger.logError("saveCaseDetails onPing: "+onPing);
        mSharedPreferences = EncryptedPrefs.getPreferences(RescuerApplication.getInstance());
        caseStatus = mSharedPreferences.getString("caseStatus", null);
        rescuerStatus = mSharedPreferences.getString("rescuerStatus", null);


        if (!onPing) {
            String currentCaseJSON = mSharedPreferences.getString("currentCase", "{}");
            if (currentCaseJSON.equals("{}") || caseStatus == null || !caseStatus.equals("OPN") || rescuerStatus == null || !rescuerStatus.equals("ACC")) {
                return;
            }
        }

        // 2 s interval, 1 s fastest, -1 displacement.
        setConfigSetting("HIGH", 2000, 1000, -1);
    }
    /**
     * Reports a fix, or the lack of one, with GPS status, case id and platform after a ping. The
     * server result is returned, but onPostExecute does not act on it.
     */
    public class LocationBackgroundTask extends AsyncTask<Void, Void, Boolean> {
        private Location location = null;
        private String caseId = null;
        private String platform = "";
        private String gpsStatus = "";
        LocationBackgroundTask(Location location, String gpsStatus, String caseId, String platform) {
            this.location = location;
            this.gpsStatus = gpsStatus;
            this.caseId = caseId;
            this.platform = platform;
        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Logger.logError("AsyncSentLocationBackground Start");
                JSONObject json = new JSONObject();
                // Unlike in LocationUploadTask, the default here is "empty", so only an id
                // explicitly stored as an empty string stops the report.
                String rescuerID = EncryptedPrefs.getPreferences(RescuerApplication.getInstance()).getString("id2", "empty");
                if ("".equals(rescuerID)) {
                    return false;
                }
                try {
                    if(location != null){
                        // Coordinates are sent as strings here, unlike the numeric values in
                        // LocationUploadTask.
                        json.putOpt("Latitude", ""+location.getLatitude()).putOpt("Longitude", ""+location.getLongitude()).putOpt("GPSStatus", gpsStatus).putOpt("CaseId", Long.parseLong(caseId)).putOpt("Platform",platform);

                    }else{
                        // With no fix, empty coordinate strings are sent, so the GPS status and
                        // case id still reach the server.
                        json.putOpt("Latitude", "" ).putOpt("Longitude", "").putOpt("GPSStatus", gpsStatus).putOpt("CaseId", Long.parseLong(caseId)).putOpt("Platform",platform);
                    }
                    ResponderApi api = new ResponderApi(RescuerApplication.getInstance());
                    return api.updateLocationAfterPing(json);
                } catch (JSONException e) {
                    ErrorLogger.logException(LocationBackgroundTask.class.getSimpleName(), e);
                } catch (UpdateRequiredException e) {
                    ErrorLogger.logException(LocationBackgroundTask.class.getSimpleName(), e);
                } catch (ApiException e) {
                    ErrorLogger.logException(LocationBackgroundTask.class.getSimpleName(), e);
                }
            }catch (Exception e){
                ErrorLogger.logException(LocationBackgroundTask.class.getSimpleName(), e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Logger.logError("AsyncSentLocationBackground Done");


        }
    }

}
