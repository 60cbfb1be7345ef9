package app.util;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * Callbacks come from CasePoller on the main thread.
 */
public interface CaseListener {
    /**
     * Called when poll fails a certain number of times.
     */
    void onPollFailed();

    /**
     * Called when a new case is picked up and is pending acceptance.
     */
    void onCasePending(JSONObject data, Bundle bundle);

    /**
     * Called when case has been accepted.
     */
    void onCaseAccepted();

    /**
     * Called when new media is requested.
     */
    void onRequestNewMedia();

    /**
     * Called when case has sent new media.
     */
    void onShowMedia();

    /**
     * bundle is null when the case was declined or out of range. Otherwise it is the poller's bundle.
     */
    void onCaseClosed(JSONObject data, Bundle bundle);

    void onFullScreenClosed();
}
