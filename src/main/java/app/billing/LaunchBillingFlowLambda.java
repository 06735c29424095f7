/*
 * One-step coroutine body that builds BillingFlowParams from the captured builder and launches the
 * Play billing flow on the captured activity through the manager's billingClient. create copies
 * the activity, builder and manager into a new instance with the given completion, and invoke runs
 * that copy's invokeSuspend with Unit.
 */
package app.billing;

import androidx.appcompat.app.j_2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LaunchBillingFlowLambda extends ii.i_2 implements Function2 {

    public final BillingManager manager;
    public final j_2 activity;
    public final BillingFlowParams.Builder builder;

    /**
     * The parameter order (activity, builder, continuation, manager) differs from the field order,
     * and create passes its arguments in this order.
     */
    public LaunchBillingFlowLambda(j_2 activity,
                                   BillingFlowParams.Builder builder, gi.d_2 continuation,
                                   BillingManager billingManager) {
        super(2, continuation);
        this.manager = billingManager;
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    @NotNull
    public final gi.d_2 create(@Nullable Object value,
                               @NotNull gi.d_2 completion) {
        return new LaunchBillingFlowLambda(this.activity,
                this.builder, completion, this.manager);
    }

    @Override
    @Nullable
    public final Object invoke(@Nullable Object value,
                               @Nullable Object completion) {
        return ((LaunchBillingFlowLambda) this.create(((aj.b0_2) value),
                (gi.d_2) completion)).invokeSuspend(Unit.a);
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        hi.a_2 suspended = hi.a_2.COROUTINE_SUSPENDED;
        kotlin.b_2.b(obj);
        BillingClient billingClient = manager.billingClient;
        j_2 mainActivity = this.activity;
        // The builder is built only when the body runs, so edits made to it before then are
        // included.
        BillingFlowParams billingFlowParams = this.builder.build();
        // The returned BillingResult is not read; the purchase outcome goes to the client's
        // purchases listener, not to this coroutine.
        billingClient.launchBillingFlow(mainActivity, billingFlowParams);
        return Unit.a;
    }
}
