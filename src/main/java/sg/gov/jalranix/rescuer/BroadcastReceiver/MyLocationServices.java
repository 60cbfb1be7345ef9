/*
 * Hosts the location tracker as an Android service. onCreate loads GMSLocationService by
 * reflection when Play services are available, and clients reach this instance through
 * LocalBinder. Most public methods forward to the tracker and do nothing when it is null. The
 * service enters the foreground in onStartCommand, and also after unbind when updates are being
 * requested. onTaskRemoved schedules a restart 5000 ms later. configChanging marks a configuration
 * change, so an unbind caused by it does not start the foreground notification.
 */
package sg.gov.jalranix.rescuer.BroadcastReceiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import app.common.Logger;
import app.common.PlayServicesUtils;

import org.json.JSONException;

import androidx.core.content.ContextCompat;

import app.util.ApiException;

import sg.gov.jalranix.RescuerApp.RescuerApplication;

public class MyLocationServices extends Service
{
	private static final String TAG = MyLocationServices.class.getSimpleName();
	private LocationTracker locationService;

	/**
	 * Set by onConfigurationChanged and cleared on each bind or rebind.
	 */
	private boolean configChanging = false;
	private final IBinder binder = new LocalBinder();
	private Handler handler;

	public class LocalBinder extends Binder
	{
		public MyLocationServices getService()
		{
			return MyLocationServices.this;
		}
	}

	/**
	 * RescuerApplication.getReminderManager() hands out this service. Also resets the reminder flag
	 * so the reminder can start again.
	 */
	public void cancelReminder(){
		AlarmManager alarmManager =  RescuerApplication.getInstance().getAlarmManager();
		Intent intent = new Intent(this, ArriveReminderReceiver.class);
		// AlarmManager.cancel removes alarms whose PendingIntent matches this one: the same
		// receiver class and request code 0.
		final PendingIntent reminder = PendingIntent.getBroadcast(this,0,intent,0);
		if(reminder!=null) {
			alarmManager.cancel(reminder);
		}
		setReminderNotified(false);
	}

	public void requestLocationForActivity(final Activity activity)
	{
		if(locationService!=null)
		{
			// The tracker's callback path is used only when Play services are missing; with Play
			// services this call does nothing.
			if (!PlayServicesUtils.isPlayServicesAvailable(activity))
			{
				locationService.requestLocationWithCallback(activity);
			}
		}
	}

	public void startLocationService(String locationTracker)
	{
		try
		{
			Logger.logError("onCreate myLocationService "+locationTracker);
			// Replaces any earlier tracker. This service is the context given to fetchLocation, so
			// the tracker's removeLocationUpdates can stop it.
			locationService = createLocationService(locationTracker);
			locationService.fetchLocation(this);
		}
		catch (ApiException e)
		{
			new StringBuilder().append("FAILED").append(e.toString());
			System.out.println("Error: ServerException in MyLocationServices.fetchLocation");
		}
		catch (JSONException e)
		{
			new StringBuilder().append("FAILED").append(e.toString());
			System.out.println("Error: JSONException in MyLocationServices.fetchLocation");
		}
	}

	public LocationTracker createLocationService(String locationTracker)
	{
		try
		{
			Logger.logError("onCreate getLocationService class");
			// The class is resolved in this class's package; for example, "GMSLocationService"
			// gives sg.gov.jalranix.rescuer.BroadcastReceiver.GMSLocationService. newInstance
			// needs an accessible no-argument constructor.
			String locationClass = this.getClass().getPackage().getName() + "." + locationTracker;
			return (LocationTracker) Class.forName(locationClass).newInstance();
		}
		catch (InstantiationException e)
		{
			System.out.println("Error: Instantiation Exception in MyLocationService.getLocationService");
		}
		catch (IllegalAccessException e)
		{
			System.out.println("Error: Illegal Access Exception in MyLocationService.getLocationService");
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Error: Class Not Found Exception in MyLocationService.getLocationService");
		}
		// Each failure path prints a message and returns null.
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		configChanging = true;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Logger.logError("onCreate MyLocationService ");
		if(PlayServicesUtils.isPlayServicesAvailable(this)){
			startLocationService("GMSLocationService");
		}
	}

	@Override
	public void onDestroy()
	{
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logError("myLocationService onBind ");
		configChanging = false;
		return binder;
	}

	@Override
	public void onRebind(Intent intent)
	{
		Logger.logError("myLocationService onRebind ");
		configChanging = false;
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Logger.logError("myLocationService onUnbind ");

		// Goes to the foreground only when the unbind is not due to a configuration change and the
		// stored flag says updates are on. Returning true makes the system call onRebind for the
		// next client.
		if (!configChanging && LocationPrefs.isRequestingLocationUpdates(this)) {
			if(locationService!=null) {
				startForeground(LocationTracker.NOTIFICATION_ID, locationService.getNotification(this));
			}
		}

		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Logger.logError("myLocationService onStartCommand MyLocationServices");

		// A case ping restarts the updates so the next fix goes to UpdateLocationAfterPing.
		if (intent != null && intent.getBooleanExtra("onPing", false)) {
			restartService(true, intent.getStringExtra("caseID"));
		}
		if (locationService != null) {
			// Runs on every start command, including starts from requestLocationUpdates and from
			// the onTaskRemoved alarm; on Android O and later this answers startForegroundService.
			// START_NOT_STICKY stops the system from recreating the service after killing it.
			startForeground(LocationTracker.NOTIFICATION_ID, locationService.getNotification(this));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Logger.logError("myLocationService onTaskRemoved ");

		Intent restartService  = new Intent(this, MyLocationServices.class);
		// Request code 1 with FLAG_ONE_SHOT, so the PendingIntent can be used only once.
		PendingIntent restartServicePI = PendingIntent.getService(
				this, 1, restartService,
				PendingIntent.FLAG_ONE_SHOT);

		//Restart the service 5 seconds after this.
		AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if(alarmService!=null) {
			// ELAPSED_REALTIME_WAKEUP wakes the device when the 5000 ms of elapsed time have
			// passed, even if it is asleep.
			alarmService.set(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 5000,
					restartServicePI);
		}
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Synchronized so that concurrent callers do not interleave these steps. Order: old updates
	 * are removed (which may stop this service), the flag is set, the service is started again
	 * (through the O-and-later path on newer versions), and updates are requested. A
	 * SecurityException clears the flag. Without a tracker (no Play services in onCreate) nothing
	 * is started or requested.
	 */
	public synchronized void requestLocationUpdates()
	{
		Logger.logError("myLocationServices requestLocationUpdates");
		if(locationService == null)
		{
			return;
		}
		locationService.removeLocationUpdates();
		LocationPrefs.setRequestingLocationUpdates(this, true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ContextCompat.startForegroundService(this, new Intent(this, MyLocationServices.class));
		} else {
			startService(new Intent(this, MyLocationServices.class));
		}
		try
		{
			locationService.requestLocationUpdate();
		}
		catch (SecurityException e)
		{
			LocationPrefs.setRequestingLocationUpdates(this, false);
			new StringBuilder().append("Lost location permission. Could not request updates. ").append(e);
		}
	}

	/**
	 * Forwards the ping flag and case id to the tracker; onStartCommand calls this for ping
	 * intents.
	 */
	public void restartService(boolean onPing, String caseID) {
		if (locationService != null) {
			locationService.restartService(onPing, caseID);
		}
	}

	public void restartServiceNow() {
		if (locationService != null) {
			locationService.restartServiceFast();
		}
	}

	public Location getLocation(String trackerName)
	{
		Logger.logError("onCreate myLocationService "+trackerName);
		// A new tracker instance answers; the running locationService stays in place.
		LocationTracker tracker = createLocationService(trackerName);
		// For GMSLocationService this returns the new instance's mLocation, which is null here
		// because its last-location query completes later.
		return tracker.returnCurrentLocation(this);
	}

	public void setReminderNotified(boolean notified)
	{
		new StringBuilder().append("MyLocationServices setReminderNotified ").append(notified);
		if(locationService!=null) {
			// Forwarded only when a tracker exists.
			locationService.setReminderNotified(notified);
		}
	}

}
