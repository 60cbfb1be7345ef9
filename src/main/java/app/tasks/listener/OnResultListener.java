/*
 * Single-method callback handed a task's result, registered through Task.addSuccessListener.
 */
package app.tasks.listener;

public interface OnResultListener<TResult> {
    void onSuccess(TResult result);
}
