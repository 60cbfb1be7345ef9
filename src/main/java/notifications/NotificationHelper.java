/*
 * Builds and posts notifications through NotificationCompat. Each public method first makes sure
 * its channel exists. It then builds a notification whose tap opens MainActivity and posts it
 * under the caller's id; posting again with the same id replaces the earlier one. The singleton
 * holds no state, so calls may come from any context.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import sg.gov.jalranix.RescuerApp.R;

/**
 * Posts the app's notifications and creates their channels on first use. A channel's id, taken from
 * the channelId_* strings, is also its visible name.
 */
public class NotificationHelper {
    private static final NotificationHelper instance = new NotificationHelper();

    private NotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    private void ensureChannel(Context context, String channelId, int importance) {
        // Channels exist only from Android O onward; on older devices the builder's priority is
        // used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // A channel is created only once, and its importance is fixed at that point, so a later
        // call with another importance leaves the existing channel unchanged.
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, importance));
        }
    }

    private PendingIntent openApp(Context context, Bundle extras, int requestCode) {
        // The activity is named by a string, so renaming MainActivity breaks the tap without any
        // compile error.
        Intent intent = new Intent().setClassName(context, "sg.gov.jalranix.RescuerApp.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) intent.putExtras(extras);
        // The request code is the notification id, so each id keeps its own PendingIntent. When an
        // id is reused, FLAG_UPDATE_CURRENT swaps in the newest extras.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A plain notification on the given channel; tapping it opens the app.
     */
    public void showNotification(Context context, String title, String text, String channelId, int id) {
        ensureChannel(context, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(openApp(context, null, id));
        context.getSystemService(NotificationManager.class).notify(id, builder.build());
    }

    /**
     * A push message; tapping it opens MainActivity with the given extras (NOTIFICATION_TYPE,
     * NOTIFICATION_MESSAGE). A null title shows the app name; expanded shows the whole text.
     */
    public void showPushNotification(Context context, String title, String message, Bundle extras, int id, boolean expanded) {
        String channelId = context.getString(R.string.channelId_push);
        // Push messages use high importance, and high priority for devices before O, so they can
        // pop up over other apps.
        ensureChannel(context, channelId, NotificationManager.IMPORTANCE_HIGH);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(openApp(context, extras, id));
        if (expanded) builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        context.getSystemService(NotificationManager.class).notify(id, builder.build());
    }
}
