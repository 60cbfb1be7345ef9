/*
 * Callback handed the whole task, registered through Task.addOnCompleteListener, to inspect its
 * state.
 */
package app.tasks.listener;

public interface OnTaskCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
