package app.tracker;

public class TrackerConfig {
    private boolean sendEnabled = false;
    private boolean trackingEnabled = true;

    private TrackerEnvironment environment = TrackerEnvironment.STAGING;
    private e7.b_2 logLevel = e7.b_2.VERBOSE;

    public boolean isSendEnabled() {
        return sendEnabled;
    }
    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
