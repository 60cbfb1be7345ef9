/*
 * Routes incoming push events either to one registered listener, when the app's main process is in
 * the foreground, or to a system notification otherwise. Most notify methods follow this split and
 * fall back to a notification when no listener is set. Announcements always start a data sync and
 * notify only in the background, and plain messages go to the listener or nowhere. The single
 * instance is created eagerly and shared.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import java.util.List;

import app.rescuer.tasks.SyncDataTask;
import listeners.CaseUpdateListener;
import notifications.NotificationHelper;
import sg.gov.jalranix.RescuerApp.RescuerApplication;
import sg.gov.jalranix.rescuer.PushNotification.PushType;

public class NotificationDispatcher {

    /**
     * With no listener, the connectivity, feedback and new-media methods always post a
     * notification, and forwardMessage drops its message.
     */
    private CaseUpdateListener listener = null;

    public static NotificationDispatcher getInstance() {
        return INSTANCE;
    }

    private static final NotificationDispatcher INSTANCE = new NotificationDispatcher();

    private NotificationDispatcher() {
    }

    /**
     * True only when a process named exactly as the package reports IMPORTANCE_FOREGROUND; other
     * processes of the app, or a null process list, give false.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if(processes == null) return false;

        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bundle carries the enum ordinal, not its name, so reordering PushType changes the values
     * the notification handler reads back.
     */
    public void notifyConnectivityTest(String notificationMessage) {
        if (listener != null) {
            if (isAppInForeground(RescuerApplication.getInstance())) {
                listener.onConnectivityTest(notificationMessage);
            } else {
                Bundle args = new Bundle();
                args.putInt("NOTIFICATION_TYPE", PushType.ConnectivityTest.ordinal());
                args.putString("NOTIFICATION_MESSAGE", notificationMessage);
                NotificationHelper.getInstance().showPushNotification(RescuerApplication.getInstance(),null, notificationMessage, args,0, false);
            }
        } else {
            Bundle args = new Bundle();
            args.putInt("NOTIFICATION_TYPE", PushType.ConnectivityTest.ordinal());
            args.putString("NOTIFICATION_MESSAGE", notificationMessage);
            NotificationHelper.getInstance().showPushNotification(RescuerApplication.getInstance(),null, notificationMessage, args, 0, false);
        }
    }

    /**
     * Same routing as notifyConnectivityTest, tagged FeedbackUpdate.
     */
    public void notifyFeedbackUpdate(String notificationMessage){
        if (listener != null) {
            if (isAppInForeground(RescuerApplication.getInstance())) {
                listener.onFeedbackUpdate(notificationMessage);
            } else {
                Bundle args = new Bundle();
                args.putInt("NOTIFICATION_TYPE", PushType.FeedbackUpdate.ordinal());
                args.putString("NOTIFICATION_MESSAGE", notificationMessage);
                NotificationHelper.getInstance().showPushNotification(RescuerApplication.getInstance(),null, notificationMessage, args, 0, false);
            }
        } else {
            Bundle args = new Bundle();
            args.putInt("NOTIFICATION_TYPE", PushType.FeedbackUpdate.ordinal());
            args.putString("NOTIFICATION_MESSAGE", notificationMessage);
            NotificationHelper.getInstance().showPushNotification(RescuerApplication.getInstance(),null, notificationMessage, args, 0, false);
        }
    }

    /**
     * Delivered only to the listener, with no foreground check and no notification fallback.
     */
    public void forwardMessage(String message){
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    /**
     * Starts a sync task on every call, in the foreground or not, before deciding on a
     * notification. The listener is not used, and the bundle carries only the type because title
     * and message are passed directly.
     */
    public void notifyNewAnnouncement(String title, String message) {
        new SyncDataTask().execute();
        if (!isAppInForeground(RescuerApplication.getInstance())) {
            Bundle args = new Bundle();
            args.putInt("NOTIFICATION_TYPE", PushType.NewAnnouncement.ordinal());
            NotificationHelper.getInstance().showPushNotification(RescuerApplication.getInstance(),title, message, args,0, true);
        }
    }

    /**
     * Same routing as notifyConnectivityTest, with the NewMediaSubmitted type.
     */
    public void notifyNewMediaSubmitted(String message) {
        if (listener != null) {
            if (isAppInForeground(RescuerApplication.getInstance())) {
                listener.onNewMediaSubmitted(message);

            } else {
                Bundle args = new Bundle();
                args.putInt("NOTIFICATION_TYPE", PushType.NewMediaSubmitted.ordinal());
                args.putString("NOTIFICATION_MESSAGE", message);
                NotificationHelper.getInstance().showPushNotification(RescuerApplication.getInstance(),null, message, args, 0, false);
            }
        } else {
            Bundle args = new Bundle();
            args.putInt("NOTIFICATION_TYPE", PushType.NewMediaSubmitted.ordinal());
            args.putString("NOTIFICATION_MESSAGE", message);
            NotificationHelper.getInstance().showPushNotification(RescuerApplication.getInstance(),null, message, args, 0, false);
        }
    }

    /**
     * Replaces any earlier listener; passing null restores delivery by notification only.
     */
    public void setListener(CaseUpdateListener listener){
        this.listener = listener;
    }
}
