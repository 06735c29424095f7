/*
 * Holds the resumable state of BillingManager.ensureProductsLoaded. invokeSuspend stores the
 * resumed value, flags label, and re-enters the method with this object.
 */
package app.billing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BillingQContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public Object result;
    public int label;
    public final BillingManager this$0;

    public BillingQContinuation(BillingManager billingManager,
                                kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.this$0 = billingManager;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // the sign bit marks the call as a resumption of this continuation
        this.label |= Integer.MIN_VALUE;
        // The first argument is null on resumption; state returns only through result and label.
        return this.this$0.ensureProductsLoaded(null, this);
    }
}
