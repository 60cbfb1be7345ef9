/*
 * Holds one TaskImpl made along with the source. setResult and setException pass straight to it,
 * and getTask hands out that same instance typed only as the read-and-listen Task.
 */
package app.taskapi;

import app.tasks.TaskImpl;
import app.tasks.listener.Task;

/**
 * The producer side of a task: completes the task it hands out with a result or an exception.
 */
public class CompletionSource<TResult> {

    private final TaskImpl<TResult> task = new TaskImpl<>();

    public void setResult(TResult result) {
        this.task.setResult(result);
    }

    public void setException(Exception exception) {
        this.task.setException(exception);
    }

    public Task<TResult> getTask() {
        return this.task;
    }
}
