package app.tasks;

import java.util.concurrent.Executor;

import app.taskapi.BaseTask;
import app.taskapi.SuccessListener;
import app.taskapi.TaskCallback;

public final class SuccessDispatcher<TResult> implements TaskCallback<TResult> {

    private SuccessListener<TResult> listener;

    private Executor executor;

    private final Object lock = new Object();

    SuccessDispatcher(Executor executor, SuccessListener<TResult> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(BaseTask<TResult> task) {
        // A cancelled task is skipped even if it reports success. Only a successful, uncancelled
        // task is delivered.
        if (!task.isSuccessful() || task.isCanceled()) {
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    if (listener != null) {
                        // getResult is read on the executor thread, after the success check has
                        // passed.
                        listener.onSuccess(task.getResult());
                    }
                }
            }
        });
    }
}
