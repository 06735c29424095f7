package app.mybooks;

import app.paging.c4_2;

/**
 * Resume state for PlaylistPagingSource.load; each resume re-enters load with this object.
 */
public final class ScopedResumeContinuation extends ii.c_2 {
    public c4_2 scope;
    public Object result;
    public int label;
    public final PlaylistPagingSource pagingSource;

    public ScopedResumeContinuation(final PlaylistPagingSource pagingSource, final ii.c_2 continuation) {
        super(continuation);
        this.pagingSource = pagingSource;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        // Passes null as the first argument and returns load's result unchanged.
        return this.pagingSource.load(null, this);
    }
}
