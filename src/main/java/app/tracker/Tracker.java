package app.tracker;

import a7.g_2;
import a7.k_2;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebSettings;

public class Tracker {

    private static Tracker instance;
    private TrackerEnvironment environment;
    private android.content.Context context;
    private TrackerConfig config = new TrackerConfig();

    private x6.f_2 tracker;

    private Tracker() {
    }

    private void setupTracker(Context context, TrackerEnvironment environment, TrackerSuccessListener successCallback, TrackerFailureListener failureCallback) {
        this.environment = environment;
        this.context = context;

        if (this.tracker == null) {
            createTracker(context, successCallback, failureCallback);
        }
    }

    private void createTracker(Context context, TrackerSuccessListener successCallback, TrackerFailureListener failureCallback) {
        x6.f_2.d();

        final String TRACKER_NAMESPACE = environment.getNamespace();
        final String PACKAGE_NAME = context.getPackageName();
        final String COLLECTOR_URL = environment.getEndpoint();

        EmitterCallbacks callbacks = new EmitterCallbacks(successCallback, failureCallback);

        final x6.b_2 requestCallback =
                new x6.b_2.e_2(COLLECTOR_URL, context)
                        .e(environment.getProtocol())
                        .d(environment.getHttpMethod())
                        .c(callbacks.createEmitterCallbacks())
                        .f(1)
                        .b();

        x6.e_2 subject = new x6.e_2.b_2().c(context).b();

        subject.h(WebSettings.getDefaultUserAgent(context));

        final x6.f_2.d_2 trackerBuilder =
                new x6.f_2.d_2(requestCallback, TRACKER_NAMESPACE, PACKAGE_NAME, context)
                        .i(environment.getLogLevel())
                        .d(Boolean.FALSE)
                        .l(x6.a_2.Mobile)
                        .p(subject)
                        .q(20).a(true)
                        .o(true);

        this.tracker =
                x6.f_2.k(trackerBuilder
                        .k(true)
                        .m(true)
                        .g(config.isSendEnabled())
                        .b(true)
                        .j(true)
                        .f(600L)
                        .c(300L)
                        .h(true)
                        .n(config.isTrackingEnabled())
                        .e());
    }

    private static Tracker getInstance() {
        if (Tracker.instance == null) {
            Tracker.instance = new Tracker();
        }
        return Tracker.instance;
    }

    public static void initialize(Activity activity, TrackerEnvironment environment) {
        Tracker.initializeWithCallbacks(activity, environment, null, null);
    }

    public static void initializeWithCallbacks(Activity activity, TrackerEnvironment environment, TrackerSuccessListener successCallback, TrackerFailureListener failureCallback) {
        Tracker.getInstance().startWithActivity(activity, environment, successCallback, failureCallback);
    }


    private void sendPayload(g_2 payload) {
        x6.f_2.m().p(payload);
    }

    private void startWithActivity(Activity activity, TrackerEnvironment environment,
                                   TrackerSuccessListener successCallback,
                                   TrackerFailureListener failureCallback) {

        this.setupTracker(activity.getApplicationContext(), environment, successCallback, failureCallback);
    }

    public static void trackEvent(String action, String category) {
        Tracker.trackEventWithValue(action, category, null, null, null);
    }


    private void trackCustomEvent(String action, String category, String label, String property, Double value) {

        k_2 builderFactory =
                k_2
                        .f()
                        .p(action)
                        .n(category)
                        .q(label)
                        .r(property)
                        .s(value);

        this.sendPayload(builderFactory.o());
    }

    public static void trackEventWithValue(String action, String category, String label, String property, Double value) {
        Tracker.getInstance().trackCustomEvent(action, category, label, property, value);
    }

}
