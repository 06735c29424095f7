/*
 * Holds the suspended state of AuthorViewModel.loadBooks. On resume, invokeSuspend keeps the
 * incoming value in book, sets the high bit of result and calls loadBooks again with this object
 * and a null first argument.
 */
package app.ui.author;

import app.billing.ContentType;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadAuthorContinuation extends ContinuationImpl {
    public Object state;
    public ContentType productType;
    public Object book;
    public final AuthorViewModel owner;
    public int result;

    public LoadAuthorContinuation(AuthorViewModel authorViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.owner = authorViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.book = obj;
        // The set sign bit marks the object as being resumed rather than freshly passed in.
        this.result |= Integer.MIN_VALUE;
        return this.owner.loadBooks(null, this);
    }
}
