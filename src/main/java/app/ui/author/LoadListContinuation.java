/*
 * Holds the suspended state of AuthorViewModel.fetchAuthor. On resume, invokeSuspend keeps the
 * incoming value in data, sets the high bit of result and calls fetchAuthor again with this
 * object.
 */
package app.ui.author;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadListContinuation extends ContinuationImpl {
    public Object state;
    public Object data;
    public final AuthorViewModel owner;
    public int result;

    public LoadListContinuation(AuthorViewModel authorViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.owner = authorViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.data = obj;
        this.result |= Integer.MIN_VALUE;
        return this.owner.fetchAuthor(this);
    }
}
