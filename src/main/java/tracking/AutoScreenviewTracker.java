/*
 * Sends a screen view event to the tracker each time any activity resumes, as a lifecycle callback
 * registered on the Application. One static ScreenState is shared by all activities, so each
 * resume moves the last screen into the previous fields before recording the new one. The event
 * carries the screen view data plus the static contexts list. All other lifecycle callbacks do
 * nothing.
 */
package tracking;

import com.snowplowanalytics.snowplow.tracker.events.SelfDescribing;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.snowplowanalytics.snowplow.tracker.payload.SelfDescribingJson;

import com.snowplowanalytics.snowplow.tracker.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import com.snowplowanalytics.snowplow.tracker.Tracker;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AutoScreenviewTracker implements Application.ActivityLifecycleCallbacks {

    private static final String logTag = AutoScreenviewTracker.class.getSimpleName();
    private static List<SelfDescribingJson> contexts = new ArrayList<>();
    private static final ScreenState screenState = new ScreenState();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.d(logTag, "Auto screenview occurred - activity has resumed");
        try {
            Tracker tracker = Tracker.instance();
            // Must run before the context is built, or the event would describe the previous
            // screen.
            screenState.updateFromActivity(activity);
            SelfDescribingJson screenContext = screenState.buildScreenViewContext();
            SelfDescribing event = SelfDescribing.builder().eventData(screenContext).contexts(contexts).build();
            tracker.track(event);
        } catch (Exception e) {
            Logger.e(logTag, e.getMessage());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivityStopped(Activity activity) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
}
