/*
 * Checks that TaskImpl hands a result or exception to the matching listeners and that Tasks.await
 * blocks a worker thread until setResult is called. Listener calls run only once the main looper
 * is idled, so the shared list is asserted after each idle.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskImplTest {

    @Test
    public void resultAndExceptionReachTheirListeners() {
        // Both tasks add to one list, so its order shows which listeners fired: success then
        // complete for ok, failure then complete for failed, and none of the other kind.
        List<Object> seen = new ArrayList<>();
        TaskImpl<String> ok = new TaskImpl<>();
        ok.addSuccessListener(seen::add);
        ok.addFailureListener(seen::add);
        ok.addOnCompleteListener(task -> seen.add(task.isSuccessful() + ":" + task.getResult()));
        ok.setResult("token");

        Exception boom = new Exception("no consent");
        TaskImpl<Void> failed = new TaskImpl<>();
        failed.addSuccessListener(seen::add);
        failed.addFailureListener(seen::add);
        failed.addOnCompleteListener(task -> seen.add(task.isSuccessful()));
        failed.setException(boom);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("token", "true:token", boom, false), seen);

        // Added after completion: runs without any further completion.
        ok.addSuccessListener(result -> seen.add("late " + result));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 4 because four entries were recorded before the late listener.
        assertEquals("late token", seen.get(4));
    }

    @Test
    public void awaitBlocksUntilTheResultArrives() throws Exception {
        TaskImpl<String> task = new TaskImpl<>();
        FutureTask<String> waiter = new FutureTask<>(() -> Tasks.await(task));
        Thread thread = new Thread(waiter);
        thread.start();
        // Waits until the worker is blocked in await (state WAITING) before completing the task,
        // so the blocking path is the one tested rather than an already-finished task.
        while (thread.isAlive() && thread.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        task.setResult("token");
        // Keeps idling the main looper until the future is done, so anything setResult posted
        // there can run.
        while (!waiter.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("token", waiter.get());
    }
}
