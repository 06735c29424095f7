package app.mybooks;

/**
 * Resume state for MyBooksViewModel2.fetchRecommendations, re-entered on viewModel with this
 * object.
 */
public final class FlowCollectContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object savedState;
    public Object result;
    public int label;
    public final MyBooksViewModel2 viewModel;

    public FlowCollectContinuation(final MyBooksViewModel2 viewModel, final kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        // Returns fetchRecommendations' result unchanged, including a suspended marker.
        return this.viewModel.fetchRecommendations(this);
    }
}
