/*
 * Holds the current and previous screen for screen view events and turns them into tracker
 * contexts. updateFromActivity is the entry point. It records the activity, clears fragment data
 * and copies the current name, type and ID into the previous fields. It then makes a new ID and
 * derives the name and type. buildScreenViewContext reports both screens, while buildScreenContext
 * reports only the current one, optionally with fragment and activity names.
 */
package tracking;

import android.app.Activity;

import com.snowplowanalytics.snowplow.tracker.payload.SelfDescribingJson;
import com.snowplowanalytics.snowplow.tracker.payload.TrackerPayload;

import java.util.UUID;

public class ScreenState {

    private String screenId;
    private String screenName;
    private String screenType;
    private String transitionType;
    private String activityName;
    private String fragmentName;
    private String screenOverride;
    private String snowplowScreenId;
    private String previousScreenId;
    private String previousScreenName;
    private String previousScreenType;

    /**
     * An ID exists from the start, so the first shift copies a real ID but a null name and type.
     */
    public ScreenState() {
        regenerateId();
    }

    /**
     * Reads a public field named snowplowScreenId by reflection. A missing field, an access
     * failure or a non-String value all give null.
     */
    public static String getSnowplowScreenId(Activity activity) {
        String id = null;
        try {
            Object idVal = activity.getClass().getField("snowplowScreenId").get(activity);
            if (idVal instanceof String) {
                id = (String) idVal;
            }
        } catch (Exception e) {
            // Do nothing
        }
        return id;
    }

    public void regenerateId() {
        this.screenId = UUID.randomUUID().toString();
    }

    public String getActivityIdentifier() {
        if (this.activityName != null && this.activityName.length() > 0) {
            return this.activityName;
        } else if (this.snowplowScreenId != null && this.snowplowScreenId.length() > 0) {
            return this.snowplowScreenId;
        } else {
            return null;
        }
    }

    /**
     * Falls back from the activity identifier to the fragment identifier to the literal Unknown.
     * Empty strings count as absent in both lookups.
     */
    public String getDisplayName() {
        String activity = getActivityIdentifier();
        String fragment = getFragmentIdentifier();
        if (activity != null) {
            return activity;
        } else if (fragment != null) {
            return fragment;
        } else {
            return "Unknown";
        }
    }

    /**
     * Used as the screen type. A non-empty override wins, otherwise the activity name is used.
     */
    public String getOverrideName() {
        if (this.screenOverride != null && this.screenOverride.length() > 0) {
            return this.screenOverride;
        } else if (this.activityName != null && this.activityName.length() > 0) {
            return this.activityName;
        } else {
            return null;
        }
    }

    public SelfDescribingJson buildScreenContext(Boolean extendedScreenContext)
    {
        TrackerPayload info = new TrackerPayload();

        info.add("id", this.screenId);
        info.add("name", this.screenName);
        info.add("type", this.screenType);

        if (extendedScreenContext) {
            info.add("fragment", getFragmentIdentifier());
            info.add("activity", getActivityIdentifier());
        }

        return new SelfDescribingJson("iglu:com.snowplowanalytics.mobile/screen/jsonschema/1-0-0", info);
    }

    public String getFragmentIdentifier() {
        if (this.screenOverride != null && this.screenOverride.length() > 0) {
            return this.screenOverride;
        } else if (this.fragmentName != null && this.fragmentName.length() > 0) {
            return this.fragmentName;
        } else {
            return null;
        }
    }

    public SelfDescribingJson buildScreenViewContext()
    {
        TrackerPayload info = new TrackerPayload();

        info.add("name", this.screenName);
        info.add("id", this.screenId);
        info.add("type", this.screenType);
        info.add("previousId", this.previousScreenId);
        info.add("previousName", this.previousScreenName);
        info.add("previousType", this.previousScreenType);
        info.add("transitionType", this.transitionType);

        return new SelfDescribingJson("iglu:com.snowplowanalytics.mobile/screen_view/jsonschema/1-0-0", info);
    }

    /**
     * Must run before regenerateId, or the previous ID would equal the new one.
     */
    public void shiftPreviousScreen() {
        previousScreenName = screenName;
        previousScreenType = screenType;
        previousScreenId = screenId;
    }

    public void updateFromActivity(Activity activity) {
        this.activityName = activity.getLocalClassName();
        this.snowplowScreenId = getSnowplowScreenId(activity);
        // Clearing these makes getOverrideName fall back to the activity name and
        // getFragmentIdentifier return null.
        this.fragmentName = null;
        this.screenOverride = null;

        shiftPreviousScreen();
        regenerateId();

        // Example: resuming MainActivity and then SettingsActivity gives name and type
        // SettingsActivity, with previousName and previousType MainActivity and previousId the ID
        // that MainActivity had.
        this.screenName = getDisplayName();
        this.screenType = getOverrideName();
        this.transitionType = null;
    }
}
