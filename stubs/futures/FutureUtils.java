// Stand-in for an SDK-internal type (Guava's Futures) merged into app/dispatch/ActionRunnable.
package futures;

public final class FutureUtils {
    public static Object getDone(ObservableFuture future) {
        synchronized (future) {
            if (!future.done) {
                throw new IllegalStateException("Future was expected to be done");
            }
            return future.value;
        }
    }

    public static CompletedFuture immediateFuture(Object value) {
        return new CompletedFuture(value);
    }
}
