// Stand-in for an SDK-internal type (Guava's AbstractFuture) merged into app/injection/DispatchHandler: a value slot set once,
// waiters woken when it is.
package app.futures;

public class BaseFuture {
    volatile Object value;

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (FutureState.HELPER.compareAndSetValue(this, null, FutureState.CANCELLED)) {
            complete(this);
            return true;
        }
        return false;
    }

    public static void complete(BaseFuture future) {
        synchronized (future) {
            future.notifyAll();
        }
    }
}
