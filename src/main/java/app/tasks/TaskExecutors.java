/*
 * Supplies the executors used for task callbacks and background work. It keeps one shared executor
 * that posts to the main looper, and it builds new thread pools sized from the processor count.
 */
package app.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutors {

	static final int CORE_POOL_SIZE;
	private static final TaskExecutors INSTANCE;
	static final int MAX_POOL_SIZE;

	private static final int CPU_COUNT;

	private final Executor mainThreadExecutor;

	private static final class MainThreadExecutor implements Executor {

		private MainThreadExecutor() {
		}

		@Override
		public final void execute(Runnable r) {
			// A Handler is created on each call; the runnable always runs on the main thread on a
			// later pass of its loop, even when posted from the main thread.
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	static {
		CPU_COUNT = Runtime.getRuntime().availableProcessors();
		// On 4 processors, CORE_POOL_SIZE is 5 and MAX_POOL_SIZE is 9.
		CORE_POOL_SIZE = CPU_COUNT + 1;
		MAX_POOL_SIZE = (CPU_COUNT * 2) + 1;
		INSTANCE = new TaskExecutors();
	}

	public TaskExecutors() {
		mainThreadExecutor = new MainThreadExecutor();
	}

	public static ExecutorService newBackgroundExecutor() {
		// With an unbounded LinkedBlockingQueue, ThreadPoolExecutor only queues tasks beyond the
		// core threads and never adds threads past CORE_POOL_SIZE.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
															 MAX_POOL_SIZE, 1,
															 TimeUnit.SECONDS,
															 new LinkedBlockingQueue<Runnable>());
		// Idle threads, including core ones, end after one second, so an unused pool holds no
		// threads.
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}

	public static Executor getMainThreadExecutor() {
		return INSTANCE.mainThreadExecutor;
	}
}
