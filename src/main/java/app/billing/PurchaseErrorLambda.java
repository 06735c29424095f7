/*
 * Two one-step error bodies share this class, picked by kind. Each shows a long toast on the
 * manager's app context and then broadcasts "purchase_cancelled" through i1.b_2.a applied to the
 * activity. Kind 0 uses the failed_to_connect_to_billing text; any other kind uses
 * failed_to_initiate_purchase. create and invoke keep the kind, and invoke runs a fresh copy's
 * invokeSuspend with Unit.
 */
package app.billing;

import android.widget.Toast;

import androidx.appcompat.app.j_2;

import app.support.GeneralUtils;
import com.zenvivex.mirelia.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PurchaseErrorLambda extends ii.i_2 implements Function2 {

    // selects which of the bundled coroutine bodies runs
    public final int kind;
    public final BillingManager owner;
    public final j_2 activity;

    public PurchaseErrorLambda(BillingManager billingManager, j_2 activity,
                               gi.d_2 continuation, int i) {
        super(2, continuation);
        this.kind = i;
        this.owner = billingManager;
        this.activity = activity;
    }

    @Override
    @NotNull
    public final gi.d_2 create(@Nullable Object value,
                               @NotNull gi.d_2 completion) {
        switch (kind) {
            case 0:
                return new PurchaseErrorLambda(owner, activity, completion, 0);
            // Every kind other than 0 becomes 1, the failed-to-initiate body.
            default:
                return new PurchaseErrorLambda(owner, activity, completion, 1);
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
                return ((PurchaseErrorLambda) create(scope, completion2)).invokeSuspend(Unit.a);
            default:
                return ((PurchaseErrorLambda) create(scope, completion2)).invokeSuspend(Unit.a);
        }
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        int i = kind;
        final j_2 activity = this.activity;
        final BillingManager billingManager = owner;
        switch (i) {
            case 0:
                hi.a_2 connectSuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                // Toast.makeText must run on a thread with a Looper, usually the main thread, so
                // the dispatcher launching this body must provide one. The app context keeps the
                // toast independent of the activity's lifecycle.
                Toast.makeText(billingManager.appContext, R.string.failed_to_connect_to_billing, Toast.LENGTH_LONG).show();
                // The cancel broadcast follows the toast, so listeners can treat the purchase as
                // ended even though no flow started.
                GeneralUtils.dispatchIntent("purchase_cancelled", i1.b_2.a(activity));
                return Unit.a;
            default:
                hi.a_2 launchSuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                // Same steps as kind 0, with a different message for a launch failure rather than
                // a connection failure.
                Toast.makeText(billingManager.appContext, R.string.failed_to_initiate_purchase, Toast.LENGTH_LONG).show();
                GeneralUtils.dispatchIntent("purchase_cancelled", i1.b_2.a(activity));
                return Unit.a;
        }
    }
}
