/*
 * Consumers register completion, failure or success callbacks, and each add method returns the
 * task so registrations can be chained. The remaining methods report whether it finished,
 * succeeded or was canceled, and give the stored result or exception.
 */
package app.tasks.listener;

import app.taskapi.FailureListener;

/**
 * A result that arrives later (what the messaging token and SMS consent calls return). Backed by
 * app.tasks.TaskImpl.
 */
public abstract class Task<TResult> {

    public abstract Task<TResult> addOnCompleteListener(OnTaskCompleteListener<TResult> onCompleteListener);

    public abstract Task<TResult> addFailureListener(FailureListener onFailureListener);

    public abstract Task<TResult> addSuccessListener(OnResultListener<TResult> onSuccessListener);

    public abstract Exception getException();

    public abstract TResult getResult();

    public abstract boolean isCanceled();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
