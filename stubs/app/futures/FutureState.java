// Stand-in for an SDK-internal type (Guava AbstractFuture's atomic helper) merged into app/injection/DispatchHandler.
package app.futures;

public final class FutureState {
    public static final Object NULL_VALUE = new Object();
    static final Object CANCELLED = new Object();
    public static final FutureState HELPER = new FutureState();

    public boolean compareAndSetValue(BaseFuture future, Object expect, Object update) {
        synchronized (future) {
            if (future.value != expect) {
                return false;
            }
            future.value = update;
            return true;
        }
    }
}
