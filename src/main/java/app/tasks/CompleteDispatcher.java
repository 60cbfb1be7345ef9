/*
 * Wraps a completion listener so it is called on a chosen executor whatever the task's outcome.
 * The call is made under a private lock and skipped if the listener is null.
 */
package app.tasks;

import java.util.concurrent.Executor;

import app.tasks.listener.Task;
import app.tasks.listener.OnTaskCompleteListener;

public final class CompleteDispatcher<TResult> implements OnTaskCompleteListener<TResult> {

	private final Object lock = new Object();
	private OnTaskCompleteListener<TResult> listener;
	Executor executor;

	CompleteDispatcher(Executor executor, OnTaskCompleteListener<TResult> listener) {
		this.listener = listener;
		this.executor = executor;
	}

	@Override
	public final void onComplete(Task<TResult> task) {
		this.executor.execute(new Runnable() {
			@Override
			public final void run() {
				// The lock ensures that callbacks from this dispatcher never overlap, even on a
				// multi-threaded executor.
				synchronized (CompleteDispatcher.this.lock) {
					if (CompleteDispatcher.this.listener != null) {
						CompleteDispatcher.this.listener.onComplete(task);
					}
				}
			}
		});
	}
}
