package app.threading;

/**
 * Marker type for work accepted by TaskExecutor.addToQueue2; adds nothing to Runnable.
 */
public interface Task extends Runnable{

}
