/*
 * Passes only failed completions to a FailureListener on a chosen executor; successful and
 * canceled tasks return before anything is queued.
 */
package app.tasks;

import java.util.concurrent.Executor;

import app.tasks.listener.Task;
import app.taskapi.FailureListener;
import app.tasks.listener.OnTaskCompleteListener;

public final class FailureDispatcher<TResult> implements OnTaskCompleteListener<TResult> {

    private FailureListener listener;

    private Executor executor;

    private final Object lock = new Object();

    FailureDispatcher(Executor executor, FailureListener listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        // A completed task with an exception and no cancellation continues here, and its exception
        // is passed to onFailure. The cancellation check means a canceled task never reports
        // failure.
        if (task.isSuccessful() || task.isCanceled()) {
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    if (listener != null) {
                        listener.onFailure(task.getException());
                    }
                }
            }
        });
    }
}
