/*
 * Helpers for Task. await blocks a worker thread on a one-shot latch that either a success or a
 * failure listener releases. callInBackground runs a Callable on an executor and exposes it as a
 * task through a CompletionSource. Both exceptions from the callable and a failed submission to
 * the executor end up as the task's exception.
 */
package app.tasks;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import app.tasks.listener.Task;
import app.taskapi.CompletionSource;
import app.taskapi.FailureListener;
import app.tasks.listener.OnResultListener;

public final class Tasks {

	/**
	 * A single latch of one serves both callbacks, since exactly one of them fires for a finished,
	 * uncanceled task.
	 */
	public static final class LatchListener<TResult> implements FailureListener, OnResultListener<TResult> {

		public final CountDownLatch latch;

		public LatchListener() {
			this.latch = new CountDownLatch(1);
		}

		@Override
		public final void onSuccess(TResult result) {
			this.latch.countDown();
		}

		@Override
		public final void onFailure(Exception exc) {
			this.latch.countDown();
		}
	}

	/**
	 * Blocks until the task completes (off the main thread, where its listeners are delivered),
	 * then returns its result or throws with its exception as the cause.
	 */
	public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
		// A task that is already complete skips both the thread check and the latch, so it can be
		// awaited on any thread.
		if (!task.isComplete()) {
			assertNotMainThread("Must not be called on the main application thread");
			LatchListener<TResult> listener = new LatchListener<>();
			task.addSuccessListener(listener);
			task.addFailureListener(listener);
			// With the dispatchers in this package, a canceled task fires neither listener, so
			// this latch is never released.
			listener.latch.await();
		}

		if (!task.isSuccessful()) {
			// A canceled or failed task ends up here; for a canceled task with no exception, the
			// cause is null.
			throw new ExecutionException(task.getException());
		}

		return task.getResult();
	}

	public static void assertNotMainThread(String message) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException(message);
		}
	}

	/**
	 * This is an instance method, so it needs a Tasks object even though it keeps no state.
	 */
	public final <TResult> Task<TResult> callInBackground(Executor executor, final Callable<TResult> callable) {
		final CompletionSource<TResult> completionSource = new CompletionSource<>();

		try {
			executor.execute(new Runnable() {
				@Override
				public final void run() {
					try {
						completionSource.setResult(callable.call());
					} catch (Exception exception) {
						completionSource.setException(exception);
					}
				}
			});
		} catch (Exception exception) {
			completionSource.setException(exception);
		}

		return completionSource.getTask();
	}
}
