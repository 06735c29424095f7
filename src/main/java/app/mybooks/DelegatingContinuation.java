package app.mybooks;

/**
 * Resume state for collector.handleBooks; each resume re-enters it with this object.
 */
public final class DelegatingContinuation extends ii.c_2 {
    public MyBooksCollector delegate;
    public Object result;
    public int label;
    public final MyBooksCollector collector;

    public DelegatingContinuation(final MyBooksCollector collector, final gi.d_2 continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        // Passes null as the first argument and returns whatever handleBooks returns.
        return this.collector.handleBooks(null, this);
    }
}
