// Stand-in for an SDK-internal type (Guava's AbstractFuture) merged into app/dispatch/ActionRunnable.
package futures;

public class BaseFuture extends ObservableFuture {
}
