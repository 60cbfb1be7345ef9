/*
 * Single-method callback receiving an int count of successes; usable as a lambda.
 */
package app.tracker;

public interface TrackerSuccessListener {
    void onSuccess(int successCount);
}
