/*
 * Holds the resumable state of SubscriptionRepository.refreshPromos. result gets the resumed value
 * and label is flagged before the method is re-entered with this object. repository is fixed at
 * construction; saved is not written here and is left for refreshPromos.
 */
package app.billing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryDContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public final SubscriptionRepository repository;
    public Object result;
    public int label;
    public SubscriptionRepository saved;

    public RepositoryDContinuation(SubscriptionRepository subscriptionRepository,
                                   kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = subscriptionRepository;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // the sign bit marks the call as a resumption of this continuation
        this.label |= Integer.MIN_VALUE;
        // The method's return value, whether a result or another suspension marker, passes
        // straight to the caller.
        return repository.refreshPromos(this);
    }
}
