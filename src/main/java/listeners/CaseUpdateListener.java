/*
 * Callback interface for push and web-page events sent to the screen in front. Because every
 * method has an empty default, an event whose method is not overridden is silently dropped.
 */
package listeners;

/**
 * Receives push events while a screen is in front (app.util.NotificationDispatcher.setListener).
 * Every method has an empty default so a screen overrides only the events it shows.
 */
public interface CaseUpdateListener {
    default void onConnectivityTest(String message) {}
    /**
     * Takes a report id, not message text, in the same way that onNewMediaSubmitted and
     * onCaseUpdated take case ids.
     */
    default void onFeedbackUpdate(String reportId) {}
    default void onMessage(String message) {}
    default void onNewMediaSubmitted(String caseId) {}
    default void onNewAnnouncement(String message) {}
    default void onCaseUpdated(String caseId) {}
    default void onCaseUpdate(String message) {}
    default void onNoticeReceived(String message) {}
    default void onErrorReceived(String message) {}
    default void onRefreshReceived(String message) {}
    default void onWarningMessage(String message) {}
    default void onStatusMessage(String message) {}
    default void onInfoMessage(String message) {}
    default void onWebPageStarted(String url) {}
    default void onWebPageFinished(String url) {}
    default void onWebError(String url) {}
    default void onWebTitleReceived(String title) {}
}
