/*
 * A task that completes once: the first setResult or setException wins, marks it complete, wakes
 * threads waiting on the lock and runs each queued listener, then drops the list. Each public add
 * method wraps the caller's listener in a dispatcher that filters by outcome and posts to an
 * executor, which is the main thread by default. A listener added after completion is given the
 * task at once on the calling thread. Every field except canceled is read and written under one
 * lock; canceled is volatile.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.tasks.listener.Task;
import app.taskapi.FailureListener;
import app.tasks.listener.OnResultListener;
import app.tasks.listener.OnTaskCompleteListener;

public final class TaskImpl<TResult> extends Task<TResult> {

    private boolean completed;

    private TResult result;
    private Exception exception;

    private final Object lock = new Object();

    /**
     * The list holds the dispatchers added before completion, and it becomes null once they have
     * been notified.
     */
    private List<OnTaskCompleteListener<TResult>> listeners = new ArrayList<>();

    private volatile boolean canceled;

    /**
     * The check and the add happen together under the lock, so completion cannot slip between them
     * and cause a listener to be missed. The immediate call for an already finished task happens
     * outside the lock.
     */
    private Task<TResult> addListener(OnTaskCompleteListener<TResult> listener) {
        boolean completed;

        synchronized (this.lock) {
            completed = this.isComplete();

            if (!completed) {
                this.listeners.add(listener);
            }
        }

        if (completed) {
            listener.onComplete(this);
        }

        return this;
    }

    /**
     * This is called with the lock held. The dispatchers added by this class only queue the user
     * callback on their executor. A listener that throws stops the remaining ones and propagates
     * out of setResult or setException; a checked exception is wrapped in RuntimeException.
     */
    private void notifyListeners() {
        synchronized (this.lock) {
            for (OnTaskCompleteListener<TResult> listener : this.listeners) {
                try {
                    listener.onComplete(this);
                } catch (RuntimeException runtimeException) {
                    throw runtimeException;
                } catch (Exception exception) {
                    throw new RuntimeException(exception);
                }
            }

            // Dropping the list is safe because completed is already true, so addListener takes
            // the immediate path and never touches it again.
            this.listeners = null;
        }
    }

    @Override
    public final Task<TResult> addOnCompleteListener(OnTaskCompleteListener<TResult> onCompleteListener) {
        return this.addOnCompleteListener(TaskExecutors.getMainThreadExecutor(), onCompleteListener);
    }

    @Override
    public final Task<TResult> addFailureListener(FailureListener onFailureListener) {
        return this.addFailureListener(TaskExecutors.getMainThreadExecutor(), onFailureListener);
    }

    @Override
    public final Task<TResult> addSuccessListener(OnResultListener<TResult> onSuccessListener) {
        return this.addSuccessListener(TaskExecutors.getMainThreadExecutor(), onSuccessListener);
    }

    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    @Override
    public final TResult getResult() {
        synchronized (this.lock) {
            // Once failed, the task's getResult throws a RuntimeException that wraps the stored
            // exception; before completion it returns null.
            if (exception != null) {
                throw new RuntimeException(this.exception);
            }

            return this.result;
        }
    }

    @Override
    public final boolean isCanceled() {
        return this.canceled;
    }

    @Override
    public final boolean isComplete() {
        synchronized (this.lock) {
            return this.completed;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (this.lock) {
            // setException(e) with a non-null e makes this false; setResult(null) still makes it
            // true.
            return this.completed && !this.isCanceled() && this.exception == null;
        }
    }

    public final void setException(Exception exception) {
        synchronized (this.lock) {
            // Completion is one-way: a later setResult or setException is ignored, so after
            // setException(e), setResult(x) keeps e.
            if (this.completed) {
                return;
            }

            this.completed = true;
            this.exception = exception;

            this.lock.notifyAll();
            this.notifyListeners();
        }
    }

    public final void setResult(TResult result) {
        synchronized (this.lock) {
            if (this.completed) {
                return;
            }

            this.completed = true;
            this.result = result;

            this.lock.notifyAll();
            this.notifyListeners();
        }
    }

    /**
     * Each call adds a new dispatcher, so adding the same listener twice delivers it twice.
     */
    public final Task<TResult> addOnCompleteListener(Executor executor, OnTaskCompleteListener<TResult> onCompleteListener) {
        return this.addListener(new CompleteDispatcher<>(executor, onCompleteListener));
    }

    public final Task<TResult> addFailureListener(Executor executor, FailureListener onFailureListener) {
        return this.addListener(new FailureDispatcher<>(executor, onFailureListener));
    }

    public final Task<TResult> addSuccessListener(Executor executor, OnResultListener<TResult> onSuccessListener) {
        return this.addListener(new SuccessDispatcher<>(executor, onSuccessListener));
    }
}
