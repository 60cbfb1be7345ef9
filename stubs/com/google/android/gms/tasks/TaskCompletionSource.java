// Stand-in for Google Play services' com.google.android.gms.tasks.TaskCompletionSource (play-services-tasks,
// not served here): the producer side of a Task, with the members CameraView 2.7.2 calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

public class TaskCompletionSource<TResult> {
    private final SourceTask<TResult> task = new SourceTask<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        if (!trySetResult(result)) throw new IllegalStateException("Task is already complete");
    }

    public boolean trySetResult(TResult result) {
        return task.complete(result, null, false);
    }

    public boolean trySetException(Exception e) {
        return task.complete(null, e, false);
    }

    boolean trySetCanceled() {
        return task.complete(null, null, true);
    }

    static final Executor MAIN = command -> new Handler(Looper.getMainLooper()).post(command);

    static final class SourceTask<T> extends Task<T> {
        private boolean complete, canceled;
        private T result;
        private Exception exception;
        private final List<Runnable> pending = new ArrayList<>();

        boolean complete(T result, Exception exception, boolean canceled) {
            List<Runnable> run;
            synchronized (this) {
                if (complete) return false;
                this.complete = true;
                this.result = result;
                this.exception = exception;
                this.canceled = canceled;
                run = new ArrayList<>(pending);
                pending.clear();
                notifyAll();
            }
            for (Runnable r : run) r.run();
            return true;
        }

        synchronized void await() throws InterruptedException {
            while (!complete) wait();
        }

        private void whenComplete(Executor executor, Runnable action) {
            Runnable r = () -> executor.execute(action);
            synchronized (this) {
                if (!complete) {
                    pending.add(r);
                    return;
                }
            }
            r.run();
        }

        @Override public synchronized boolean isComplete() { return complete; }
        @Override public synchronized boolean isSuccessful() { return complete && !canceled && exception == null; }
        @Override public synchronized boolean isCanceled() { return canceled; }
        @Override public synchronized Exception getException() { return exception; }

        @Override
        public synchronized T getResult() {
            if (!complete) throw new IllegalStateException("Task is not yet complete");
            if (canceled) throw new CancellationException("Task is already canceled.");
            // This stub throws a plain RuntimeException, while Play services throws
            // RuntimeExecutionException, so code that catches that type will miss this one.
            if (exception != null) throw new RuntimeException(exception);
            return result;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            return addOnCompleteListener(MAIN, listener);
        }

        @Override
        public Task<T> addOnCompleteListener(Executor executor, OnCompleteListener<T> listener) {
            whenComplete(executor, () -> listener.onComplete(this));
            return this;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            whenComplete(MAIN, () -> {
                if (isSuccessful()) listener.onSuccess(result);
            });
            return this;
        }

        @Override
        public <R> Task<R> continueWithTask(Executor executor, Continuation<T, Task<R>> continuation) {
            TaskCompletionSource<R> next = new TaskCompletionSource<>();
            whenComplete(executor, () -> {
                try {
                    follow(continuation.then(this), next);
                } catch (Exception e) {
                    next.trySetException(e);
                }
            });
            return next.getTask();
        }

        @Override
        public <R> Task<R> onSuccessTask(SuccessContinuation<T, R> continuation) {
            TaskCompletionSource<R> next = new TaskCompletionSource<>();
            whenComplete(MAIN, () -> {
                if (canceled) {
                    next.trySetCanceled();
                } else if (exception != null) {
                    next.trySetException(exception);
                } else {
                    try {
                        follow(continuation.then(result), next);
                    } catch (Exception e) {
                        next.trySetException(e);
                    }
                }
            });
            return next.getTask();
        }

        private static <R> void follow(Task<R> from, TaskCompletionSource<R> to) {
            if (from == null) {
                to.trySetException(new NullPointerException("Continuation returned null"));
                return;
            }
            from.addOnCompleteListener(Runnable::run, t -> {
                if (t.isCanceled()) to.trySetCanceled();
                else if (t.getException() != null) to.trySetException(t.getException());
                else to.trySetResult(t.getResult());
            });
        }
    }
}
