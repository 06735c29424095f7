/*
 * Resume state for MyBooksCollector.handleBooks. On resume it records the incoming value, flags
 * the label, and calls handleBooks again on the same collector with this object.
 */
package app.mybooks;

public final class DelegatingContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public MyBooksCollector delegate;
    public Object result;
    public int label;
    public final MyBooksCollector collector;

    public DelegatingContinuation(final MyBooksCollector collector, final kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        // Re-entry passes null as the first argument, so only this object carries state into the
        // resumed call.
        return this.collector.handleBooks(null, this);
    }
}
