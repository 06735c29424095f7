package app.ui.author;

import app.billing.ProductType;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadAuthorContinuation extends ContinuationImpl {
    public Object state;
    public ProductType productType;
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
        this.result |= Integer.MIN_VALUE;
        // The sign bit in result marks a resume for loadBooks. The resumed value is kept in book.
        return AuthorViewModel.loadBooks(this.owner, null, this);
    }
}
