/*
 * Holds one callback, onRefreshed, which carries no data.
 */
package app.listeners;

/**
 * Told when app.rescuer.tasks.SyncDataTask has stored fresh data.
 */
public interface RefreshListener {
    void onRefreshed();
}
