// Stand-in for an SDK-internal type (Guava's ImmediateFuture) merged into app/dispatch/ActionRunnable: done from the start.
package futures;

public class CompletedFuture extends ObservableFuture {
    public CompletedFuture(Object value) {
        set(value);
    }
}
