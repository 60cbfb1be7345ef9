/*
 * Runs Task objects one at a time, in submission order, on a single background thread per
 * instance, with a default and an alternate shared instance. Each task is wrapped so exceptions it
 * throws are logged instead of reaching the pool, and work that cannot be queued is logged and
 * dropped.
 */
package app.threading;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.SdkLogger;

public class TaskExecutor {

    private ThreadPoolExecutor executor;

    static {
        // two further executors are built at class load and not kept
        new TaskExecutor();
        new TaskExecutor();
    }

    private static TaskExecutor defaultInstance = new TaskExecutor();

    private static TaskExecutor alternateInstance = new TaskExecutor();

    private TaskExecutor() {
        // single worker thread, bounded queue of 5000 jobs
        LinkedBlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<Runnable>(5000);
        // With zero core threads and a maximum of one, the worker starts on demand and exits after
        // 60 seconds idle.
        executor = new ThreadPoolExecutor(0, 1, 60000L, TimeUnit.MILLISECONDS, poolQueue);
    }

    public static TaskExecutor getDefaultInstance() {
        return defaultInstance;
    }

    public static TaskExecutor getAlternateInstance() {
        return alternateInstance;
    }

    public void addToQueue(Task task) {

        try {
            executor.execute(new SafeTask(task));
        } catch (RejectedExecutionException e) {
            // Happens once 5000 jobs wait and the single worker is busy; the task is dropped.
            SdkLogger.warn("TaskThread", "addToQueue() Exception has happened!" + "Form rejected execution");
        }
    }


    private static class SafeTask implements Runnable {
        private Runnable task;

        public SafeTask(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task != null) {
                // Exceptions are caught so the worker thread keeps serving later tasks.
                try {
                    task.run();
                } catch (Exception e) {
                    SdkLogger.warn("TaskThread", "InnerTask : Exception has happened," + "From internal operations!");
                }
            }
        }

    }
}
