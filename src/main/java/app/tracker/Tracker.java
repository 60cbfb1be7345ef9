/*
 * Wraps Snowplow's tracker behind static calls. initialize and initializeWithCallbacks reach the
 * lazily created singleton, which builds the library tracker once through setupTracker and
 * createTracker. trackEvent and trackEventWithValue build Structured events and send them through
 * the library's global tracker, so initialization must come before any tracking. Later
 * initializations only replace the stored environment and context; the first tracker and its
 * callbacks are kept.
 */
package app.tracker;

import app.api.ResponderApi;

import com.snowplowanalytics.snowplow.tracker.DevicePlatforms;
import com.snowplowanalytics.snowplow.tracker.Emitter;
import com.snowplowanalytics.snowplow.tracker.Subject;
import com.snowplowanalytics.snowplow.tracker.emitter.RequestSecurity;
import com.snowplowanalytics.snowplow.tracker.events.Event;
import com.snowplowanalytics.snowplow.tracker.events.Structured;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;

public class Tracker {

    private static Tracker instance;
    private TrackerEnvironment environment;
    private Context context;
    /**
     * Default flags: geolocation context off and automatic screen views on.
     */
    private TrackerConfig config = new TrackerConfig();

    private com.snowplowanalytics.snowplow.tracker.Tracker tracker;

    private Tracker() {
    }

    private void setupTracker(Context context, TrackerEnvironment environment, TrackerSuccessListener successCallback, TrackerFailureListener failureCallback) {
        this.environment = environment;
        this.context = context;

        // Only the first call builds a tracker, so callbacks passed in later calls are never
        // attached.
        if (this.tracker == null) {
            createTracker(context, successCallback, failureCallback);
        }
    }

    private void createTracker(Context context, TrackerSuccessListener successCallback, TrackerFailureListener failureCallback) {
        // Shuts down any global Snowplow tracker still running, so the one built below becomes the
        // global instance.
        com.snowplowanalytics.snowplow.tracker.Tracker.close();

        final String TRACKER_NAMESPACE = environment.getNamespace();
        final String PACKAGE_NAME = context.getPackageName();
        // The collector is the server root setting: its host and port, over its scheme.
        final Uri serverRoot = Uri.parse(ResponderApi.getServerRoot(context));
        final String COLLECTOR_URL = serverRoot.getEncodedAuthority();

        EmitterCallbacks callbacks = new EmitterCallbacks(successCallback, failureCallback);

        final Emitter emitter =
                new Emitter.EmitterBuilder(COLLECTOR_URL, context)
                        .security("http".equals(serverRoot.getScheme()) ? RequestSecurity.HTTP : environment.getProtocol())
                        .method(environment.getHttpMethod())
                        .callback(callbacks.createEmitterCallbacks())
                        .tick(1)
                        .build();

        Subject subject = new Subject.SubjectBuilder().context(context).build();

        // Events carry the WebView's default user agent string.
        subject.setUseragent(WebSettings.getDefaultUserAgent(context));

        final com.snowplowanalytics.snowplow.tracker.Tracker.TrackerBuilder trackerBuilder =
                new com.snowplowanalytics.snowplow.tracker.Tracker.TrackerBuilder(emitter, TRACKER_NAMESPACE, PACKAGE_NAME, context)
                        .level(environment.getLogLevel())
                        .base64(Boolean.FALSE)
                        .platform(DevicePlatforms.Mobile)
                        .subject(subject)
                        .threadCount(20).applicationContext(true)
                        .sessionContext(true);

        // Tracker.init also sets the global instance that sendPayload reads.
        this.tracker =
                com.snowplowanalytics.snowplow.tracker.Tracker.init(trackerBuilder
                        .mobileContext(true)
                        .screenContext(true)
                        .geoLocationContext(config.isSendEnabled())
                        .applicationCrash(true)
                        .lifecycleEvents(true)
                        .foregroundTimeout(600L)
                        .backgroundTimeout(300L)
                        .installTracking(true)
                        .screenviewEvents(config.isTrackingEnabled())
                        .build());
    }

    private static Tracker getInstance() {
        if (Tracker.instance == null) {
            Tracker.instance = new Tracker();
        }
        return Tracker.instance;
    }

    public static void initialize(Context context, TrackerEnvironment environment) {
        Tracker.initializeWithCallbacks(context, environment, null, null);
    }

    public static void initializeWithCallbacks(Context context, TrackerEnvironment environment, TrackerSuccessListener successCallback, TrackerFailureListener failureCallback) {
        Tracker.getInstance().startWithActivity(context, environment, successCallback, failureCallback);
    }


    private void sendPayload(Event payload) {
        // Uses the library's global tracker rather than the field; createTracker registered it
        // through init.
        com.snowplowanalytics.snowplow.tracker.Tracker.instance().track(payload);
    }

    private void startWithActivity(Context context, TrackerEnvironment environment,
                                   TrackerSuccessListener successCallback,
                                   TrackerFailureListener failureCallback) {

        // The application context is stored, so the long-lived tracker never holds an activity.
        this.setupTracker(context.getApplicationContext(), environment, successCallback, failureCallback);
    }

    public static void trackEvent(String action, String category) {
        // Label, property and value are left null.
        Tracker.trackEventWithValue(action, category, null, null, null);
    }


    private void trackCustomEvent(String action, String category, String label, String property, Double value) {

        Structured.Builder<?> builder =
                Structured
                        .builder()
                        .action(action)
                        .category(category)
                        .label(label)
                        .property(property)
                        .value(value);

        this.sendPayload(builder.build());
    }

    public static void trackEventWithValue(String action, String category, String label, String property, Double value) {
        Tracker.getInstance().trackCustomEvent(action, category, label, property, value);
    }

}
