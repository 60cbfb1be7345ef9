/*
 * Receives emitter failure reports, with the failed count before the success count.
 */
package app.tracker;

public interface TrackerFailureListener {
    void onFailure(int failedCount, int successCount);
}
