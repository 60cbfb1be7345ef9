package app.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.taskapi.BaseTask;
import app.taskapi.CompleteListener;
import app.taskapi.DefaultExecutors;
import app.taskapi.FailureListener;
import app.taskapi.SuccessListener;
import app.taskapi.TaskCallback;

/**
 * The first setResult or setException wins and later calls are ignored. Listeners added before
 * completion are queued, and those added after it run at once.
 */
public final class TaskImpl<TResult> extends BaseTask<TResult> {

    private boolean completed;

    private TResult result;
    private Exception exception;

    private final Object lock = new Object();

    private List<TaskCallback<TResult>> listeners = new ArrayList<>();

    private volatile boolean canceled;

    /**
     * The completion check and the enqueue share one lock, so a listener can't slip in between
     * completion and notification and be missed.
     */
    private BaseTask<TResult> addListener(TaskCallback<TResult> listener) {
        boolean completed;

        synchronized (this.lock) {
            completed = this.isComplete();

            if (!completed) {
                this.listeners.add(listener);
            }
        }

        // Called outside the lock. The dispatchers only schedule work on their executor, so this
        // does not run listener code inline.
        if (completed) {
            listener.onComplete(this);
        }

        return this;
    }

    /**
     * The caller must hold the lock. Each queued callback is called once, then the list is dropped
     * because nothing is queued after completion.
     */
    private void notifyListeners() {
        synchronized (this.lock) {
            for (TaskCallback<TResult> listener : this.listeners) {
                try {
                    listener.onComplete(this);
                } catch (RuntimeException runtimeException) {
                    // A throwing callback stops the loop and the exception propagates out of
                    // setResult or setException. Checked exceptions are wrapped first.
                    throw runtimeException;
                } catch (Exception exception) {
                    throw new RuntimeException(exception);
                }
            }

            this.listeners = null;
        }
    }

    @Override
    public final BaseTask<TResult> addOnCompleteListener(CompleteListener<TResult> onCompleteListener) {
        return this.addOnCompleteListener(DefaultExecutors.getDefault(), onCompleteListener);
    }

    @Override
    public final BaseTask<TResult> addOnFailureListener(FailureListener onFailureListener) {
        return this.addOnFailureListener(DefaultExecutors.getDefault(), onFailureListener);
    }

    @Override
    public final BaseTask<TResult> addOnSuccessListener(SuccessListener<TResult> onSuccessListener) {
        return this.addOnSuccessListener(DefaultExecutors.getDefault(), onSuccessListener);
    }

    @Override
    public final Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }

    /**
     * Throws, wrapping the stored exception, when the task failed. Returns null while the task is
     * incomplete.
     */
    @Override
    public final TResult getResult() {
        synchronized (this.lock) {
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
            // True only when the task has completed, is not canceled and has no exception.
            return this.completed && !this.isCanceled() && this.exception == null;
        }
    }

    public final void setException(Exception exception) {
        synchronized (this.lock) {
            if (this.completed) {
                return;
            }

            this.completed = true;
            this.exception = exception;

            // Wakes threads waiting on the lock before the listeners are notified.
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

    public final BaseTask<TResult> addOnCompleteListener(Executor executor, CompleteListener<TResult> onCompleteListener) {
        return this.addListener(new CompleteDispatcher<>(executor, onCompleteListener));
    }

    public final BaseTask<TResult> addOnFailureListener(Executor executor, FailureListener onFailureListener) {
        return this.addListener(new FailureDispatcher<>(executor, onFailureListener));
    }

    public final BaseTask<TResult> addOnSuccessListener(Executor executor, SuccessListener<TResult> onSuccessListener) {
        return this.addListener(new SuccessDispatcher<>(executor, onSuccessListener));
    }
}
