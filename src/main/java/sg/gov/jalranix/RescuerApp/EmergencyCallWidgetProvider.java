/*
 * Sets each placed widget's icon to open the emergency call dialog when tapped.
 */
package sg.gov.jalranix.RescuerApp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

public class EmergencyCallWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            Intent intent = new Intent(context, EmergencyCallDialogWidgetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 and no flags give every widget id the same PendingIntent for this
            // activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.emergency_call_widget_icon_layout);
            views.setOnClickPendingIntent(R.id.imageViewWidget, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            // Shown once per widget id in each update, so an update covering three widgets shows
            // three toasts.
            Toast.makeText(context, "widget added", Toast.LENGTH_SHORT).show();
        }
    }


}
