// Stand-in for an SDK-internal type (Guava's ListenableFuture) merged into app/dispatch/ActionRunnable: listeners run once it is done.
package futures;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Completes once with a value, then runs its queued listeners; unlike Guava's AbstractFuture, this
 * stub has no failure, cancellation or get.
 */
public class ObservableFuture {
    Object value;
    boolean done;
    private final List<Runnable> listeners = new ArrayList<>();

    public void addListener(Runnable listener, Executor executor) {
        Runnable step = () -> executor.execute(listener);
        synchronized (this) {
            if (!done) {
                listeners.add(step);
                return;
            }
        }
        step.run();
    }

    public boolean set(Object value) {
        List<Runnable> ready;
        synchronized (this) {
            if (done) {
                return false;
            }
            this.value = value;
            done = true;
            ready = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable step : ready) {
            step.run();
        }
        return true;
    }
}
