/*
 * A completion listener that, once the task is complete and a success listener is still set,
 * passes a SuccessNotifier for the task to its executor. The listener field is guarded by lock and
 * may be null.
 */
package app.tasks.listener;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

final class TaskSuccessListener<TResult> implements OnTaskCompleteListener<TResult> {

    private final Executor executor;
    final Object lock = new Object();

    @GuardedBy("lock")
    @Nullable
    OnResultListener<? super TResult> listener;

    @Override
    public final void onComplete(Task<TResult> task) {
        // Calls for tasks that are not yet complete are ignored without queuing anything.
        if (task.isComplete()) {
            synchronized (this.lock) {
                // The null check is made under the lock, but the notifier is queued after the lock
                // is released.
                if (this.listener == null) {
                    return;
                }
            }

            this.executor.execute(new SuccessNotifier<>(this, task));
        }
    }

    public TaskSuccessListener(Executor executor, OnResultListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
