/*
 * Holds the resumable state of SubscriptionRepository.loadPromoSubscriptions. invokeSuspend stores
 * the resumed value, flags label, and re-enters the method with 0 and this object. A suspension
 * marker passes through unchanged; any other value is boxed as a Result so it can travel as
 * Object.
 */
package app.billing;

import kotlin.Result;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryAContinuation extends ii.c_2 {

    public final SubscriptionRepository cachedRepository;

    public SubscriptionRepository saved;
    public Object result;
    public int label;

    public RepositoryAContinuation(SubscriptionRepository subscriptionRepository,
                                   ii.c_2 continuation) {
        super(continuation);
        this.cachedRepository = subscriptionRepository;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // the sign bit marks the call as a resumption of this continuation
        this.label |= Integer.MIN_VALUE;
        Object loaded = cachedRepository.loadPromoSubscriptions(0, this);
        // Returning the marker unboxed tells the caller the method suspended again.
        if (loaded == hi.a_2.COROUTINE_SUSPENDED) {
            return loaded;
        }
        // The method returns an inline Result, which must be boxed before it leaves as a plain
        // Object.
        return Result.box_impl(loaded);
    }
}
