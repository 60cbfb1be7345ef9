package app.tasks.listener;

import app.taskapi.FailureListener;

/**
 * A result that arrives later (what the messaging token and SMS consent calls return). Backed by
 * app.tasks.TaskImpl.
 */
public abstract class LocationTask<TResult> {

    public abstract LocationTask<TResult> addOnCompleteListener(OnTaskCompleteListener<TResult> onCompleteListener);

    public abstract LocationTask<TResult> addFailureListener(FailureListener onFailureListener);

    public abstract LocationTask<TResult> addSuccessListener(OnResultListener<TResult> onSuccessListener);

    public abstract Exception getException();

    public abstract TResult getResult();

    public abstract boolean isCanceled();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();
}
