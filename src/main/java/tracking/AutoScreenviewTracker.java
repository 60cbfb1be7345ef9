package tracking;

import analytics.event.EventBuilder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import analytics.payload.SelfDescribingJson;

import analytics.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import analytics.core.Tracker;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AutoScreenviewTracker implements Application.ActivityLifecycleCallbacks {

    private static final String logTag = AutoScreenviewTracker.class.getSimpleName();
    private static List<SelfDescribingJson> contexts = new ArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) { }

    @Override
    public void onActivityStarted(Activity activity) { }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger2.debug(logTag, "Auto screenview occurred - activity has resumed");
        try {
            Tracker tracker = Tracker.getInstance();
            ScreenState screenState = tracker.getScreenState();
            screenState.updateFromActivity(activity);
            SelfDescribingJson screenContext = screenState.buildScreenViewContext();
            EventBuilder event = EventBuilder.builder().eventData(screenContext).contexts(contexts).build();
            tracker.track(event);
        } catch (Exception e) {
            Logger2.error(logTag, e.getMessage());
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
