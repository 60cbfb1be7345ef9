package app.tasks.listener;

public interface OnTaskCompleteListener<TResult> {
    void onComplete(LocationTask<TResult> task);
}
