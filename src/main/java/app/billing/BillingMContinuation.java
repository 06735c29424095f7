/*
 * Holds the resumable state of BillingManager.queryAllPurchases. invokeSuspend keeps the resumed
 * value in result, flags label, and re-enters queryAllPurchases with this object. saved is not
 * written here; it is left for that method.
 */
package app.billing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BillingMContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public Object saved;
    public Object result;
    public int label;
    public final BillingManager this$0;

    public BillingMContinuation(BillingManager billingManager,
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
        // The same object is handed back, so queryAllPurchases sees the updated result and label.
        return this.this$0.queryAllPurchases(this);
    }
}
