package app.mybooks;

/**
 * Resume state for the static MyBooksViewModel2.fetchRecommendations, re-entered with viewModel
 * and this object.
 */
public final class FlowCollectContinuation extends ii.c_2 {
    public Object savedState;
    public Object result;
    public int label;
    public final MyBooksViewModel2 viewModel;

    public FlowCollectContinuation(final MyBooksViewModel2 viewModel, final ii.c_2 continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        // Returns fetchRecommendations' result unchanged, including a suspended marker.
        return MyBooksViewModel2.fetchRecommendations(this.viewModel, this);
    }
}
