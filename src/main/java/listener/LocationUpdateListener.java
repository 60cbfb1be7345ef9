/*
 * Callback a screen implements to hear that a watched location row changed.
 */
package listener;

/**
 * Told when a subscribed location row has been changed.
 */
public interface LocationUpdateListener {
    void onLocationUpdated();
}
