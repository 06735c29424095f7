package app.billing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suspended state for awaitConnection on BillingManager; result holds the value this call resumes
 * with.
 */
public final class BillingCContinuation extends ii.c_2 {

    public Object result;
    public int label;
    public final BillingManager this$0;

    public BillingCContinuation(BillingManager billingManager,
                                ii.c_2 completion) {
        super(completion);
        this.this$0 = billingManager;
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        this.result = obj;
        // the sign bit marks the call as a resumption of this continuation
        this.label |= Integer.MIN_VALUE;
        // awaitConnection is static, so the owning manager is passed in explicitly.
        return BillingManager.awaitConnection(this.this$0, this);
    }
}
