package app.tasks;

import java.util.concurrent.Executor;

import app.taskapi.BaseTask;
import app.taskapi.FailureListener;
import app.taskapi.TaskCallback;

public final class FailureDispatcher<TResult> implements TaskCallback<TResult> {

    private FailureListener listener;

    private Executor executor;

    private final Object lock = new Object();

    FailureDispatcher(Executor executor, FailureListener listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(BaseTask<TResult> task) {
        // Only failed tasks reach the listener. Success and cancellation return without scheduling
        // anything.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                // The listener runs on the executor thread with the lock held, so failure
                // callbacks from this dispatcher never overlap.
                synchronized (lock) {
                    if (listener != null) {
                        listener.onFailure(task.getException());
                    }
                }
            }
        });
    }
}
