/*
 * Resume state for PlaylistPagingSource.load. When resumed it stores the value, flags the label,
 * and re-enters load with this object.
 */
package app.mybooks;

import androidx.paging.PagingSource.LoadParams;

public final class ScopedResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public LoadParams scope;
    public Object result;
    public int label;
    public final PlaylistPagingSource pagingSource;

    public ScopedResumeContinuation(final PlaylistPagingSource pagingSource, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.pagingSource = pagingSource;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        // Re-entry passes null in place of the load parameters, so only this object carries state
        // into the resumed call.
        return this.pagingSource.load(null, this);
    }
}
