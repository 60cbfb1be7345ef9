/*
 * Holds fixed tracker feature flags that Tracker reads at build time: sendEnabled (false) gates
 * the geolocation context, and trackingEnabled (true) gates automatic screen-view events.
 */
package app.tracker;

import com.snowplowanalytics.snowplow.tracker.utils.LogLevel;

public class TrackerConfig {
    private boolean sendEnabled = false;
    private boolean trackingEnabled = true;

    private TrackerEnvironment environment = TrackerEnvironment.STAGING;
    private LogLevel logLevel = LogLevel.VERBOSE;

    public boolean isSendEnabled() {
        return sendEnabled;
    }
    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
