// Stand-in for Google Play services' com.google.android.gms.tasks.Tasks (play-services-tasks, not served here):
// the factory and await members CameraView 2.7.2 calls.
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public static <T> Task<T> forException(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.trySetException(e);
        return source.getTask();
    }

    public static <T> Task<T> forCanceled() {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.trySetCanceled();
        return source.getTask();
    }

    /** Runs the callable on the main thread. */
    public static <T> Task<T> call(Callable<T> callable) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        TaskCompletionSource.MAIN.execute(() -> {
            try {
                source.setResult(callable.call());
            } catch (Exception e) {
                source.trySetException(e);
            }
        });
        return source.getTask();
    }

    /** Blocks until the task completes; not on the main thread. */
    public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
        // Only tasks from this stub's TaskCompletionSource can be awaited, because the task is
        // cast to SourceTask; Play services awaits any Task.
        if (Looper.myLooper() == Looper.getMainLooper()) throw new IllegalStateException("Must not be called on the main application thread");
        ((TaskCompletionSource.SourceTask<T>) task).await();
        if (task.isCanceled()) throw new CancellationException("Task is already canceled");
        if (task.getException() != null) throw new ExecutionException(task.getException());
        return task.getResult();
    }
}
