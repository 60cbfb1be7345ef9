/*
 * Reads TaskSuccessListener's listener field while holding that object's lock, so a listener set
 * to null under the same lock before run is never called; getResult also runs inside the lock.
 */
package app.tasks.listener;

/**
 * Runs on TaskSuccessListener's executor and hands the task's result to its listener.
 */
final class SuccessNotifier<TResult> implements Runnable {

    private final TaskSuccessListener<TResult> listener;
    private final Task<TResult> task;

    SuccessNotifier(TaskSuccessListener<TResult> listener, Task<TResult> task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public final void run() {
        synchronized (this.listener.lock) {
            if (this.listener.listener != null) {
                this.listener.listener.onSuccess(this.task.getResult());
            }
        }
    }
}
