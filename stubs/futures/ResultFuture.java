// Stand-in for an SDK-internal type (Guava's SettableFuture) merged into app/dispatch/ActionRunnable.
package futures;

public class ResultFuture extends BaseFuture {
}
