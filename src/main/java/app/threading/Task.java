package app.threading;

/**
 * Marker type for work accepted by TaskExecutor.addToQueue; adds nothing to Runnable.
 */
public interface Task extends Runnable{

}
