// Stand-in for ProcessLifecycleOwner of android.arch.lifecycle:extensions 1.1.1 (its AAR does not
// resolve here), which the Snowplow tracker calls: get().getLifecycle().addObserver(...). It keeps the
// observers and dispatches no process events.
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class ProcessLifecycleOwner implements LifecycleOwner {

    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private final List<LifecycleObserver> observers = new ArrayList<>();

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return State.CREATED;
        }
    };

    public static LifecycleOwner get() {
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
