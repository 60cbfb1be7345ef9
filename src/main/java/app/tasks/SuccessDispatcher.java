/*
 * Passes only successful, uncanceled completions to an OnResultListener on a chosen executor;
 * failures return before anything is queued.
 */
package app.tasks;

import java.util.concurrent.Executor;

import app.tasks.listener.Task;
import app.tasks.listener.OnResultListener;
import app.tasks.listener.OnTaskCompleteListener;

public final class SuccessDispatcher<TResult> implements OnTaskCompleteListener<TResult> {

    private OnResultListener<TResult> listener;

    private Executor executor;

    private final Object lock = new Object();

    SuccessDispatcher(Executor executor, OnResultListener<TResult> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        if (!task.isSuccessful() || task.isCanceled()) {
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    if (listener != null) {
                        // For TaskImpl, isSuccessful already rules out an exception, so getResult
                        // returns the value here without throwing.
                        listener.onSuccess(task.getResult());
                    }
                }
            }
        });
    }
}
