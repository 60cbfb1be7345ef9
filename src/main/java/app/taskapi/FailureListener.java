/*
 * Callback handed the exception of a failed task, registered through Task.addFailureListener.
 */
package app.taskapi;

public interface FailureListener {
    void onFailure(Exception exception);
}
