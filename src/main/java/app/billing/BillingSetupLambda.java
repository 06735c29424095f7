/*
 * Two one-step coroutine bodies share this class, picked by kind. Kind 0 starts the manager's
 * billing client connection with a TaggedHandler(9, manager) as its listener. Any other kind
 * broadcasts "skus_loaded" through i1.b_2.a applied to the manager's app context. create and
 * invoke keep the kind, and invoke runs a fresh copy's invokeSuspend with Unit.
 */
package app.billing;

import app.support.GeneralUtils;
import app.tracking.TaggedHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BillingSetupLambda extends ii.i_2 implements Function2 {

    // selects which of the bundled coroutine bodies runs
    public final int kind;
    public final BillingManager owner;

    public BillingSetupLambda(BillingManager billingManager, gi.d_2 continuation, int i) {
        super(2, continuation);
        kind = i;
        this.owner = billingManager;
    }

    @Override
    @NotNull
    public final gi.d_2 create(@Nullable Object value,
                               @NotNull gi.d_2 completion) {
        switch (kind) {
            case 0:
                return new BillingSetupLambda(owner, completion, 0);
            // Every kind other than 0 becomes 1, which selects the broadcast body.
            default:
                return new BillingSetupLambda(owner, completion, 1);
        }
    }

    @Override
    @Nullable
    public final Object invoke(@Nullable Object value,
                               @Nullable Object completion) {
        int i = kind;
        aj.b0_2 scope = (aj.b0_2) value;
        gi.d_2 completion2 = (gi.d_2) completion;
        switch (i) {
            case 0:
                return ((BillingSetupLambda) create(scope, completion2)).invokeSuspend(Unit.a);
            default:
                return ((BillingSetupLambda) create(scope, completion2)).invokeSuspend(Unit.a);
        }
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        int i = kind;
        final BillingManager billingManager = owner;
        switch (i) {
            case 0:
                hi.a_2 connectSuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                // startConnection returns at once and reports readiness later to the listener
                // given here, so this body finishes before the connection is up.
                billingManager.billingClient.startConnection(new TaggedHandler(9, billingManager));
                return Unit.a;
            default:
                hi.a_2 notifySuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                // The broadcast goes out as soon as this body runs; nothing here checks that
                // products were actually loaded.
                GeneralUtils.dispatchIntent("skus_loaded", i1.b_2.a(billingManager.appContext));
                return Unit.a;
        }
    }
}
