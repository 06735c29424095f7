// Stand-in for an SDK-internal type (Guava AbstractFuture's Failure) merged into app/injection/DispatchHandler.
package app.futures;

public final class FailureValue {
    public final Throwable exception;

    public FailureValue(Throwable exception) {
        this.exception = exception;
    }
}
