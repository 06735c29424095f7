/*
 * Three one-step toast bodies share this class, picked by kind, and all use the captured activity.
 * Kind 0 shows a long failed_to_create_user toast and then broadcasts "purchase_cancelled" through
 * i1.b_2.a applied to the activity. Kinds 1 and 2 each show the same short
 * failed_load_subscriptions_short toast, only when the activity is non-null, and broadcast
 * nothing. create and invoke keep kinds 0 and 1 and map any other kind to 2; invoke runs a fresh
 * copy's invokeSuspend with Unit.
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

public final class PurchaseToastLambda extends ii.i_2 implements Function2 {

    // selects which of the bundled coroutine bodies runs
    public final int kind;
    public final j_2 activity;

    public PurchaseToastLambda(j_2 activity, gi.d_2 continuation, int i) {
        super(2, continuation);
        kind = i;
        this.activity = activity;
    }

    @Override
    @NotNull
    public final gi.d_2 create(@Nullable Object value,
                               @NotNull gi.d_2 completion) {
        switch (kind) {
            case 0:
                return new PurchaseToastLambda(activity, completion, 0);
            case 1:
                return new PurchaseToastLambda(activity, completion, 1);
            // Every kind other than 0 and 1 becomes 2.
            default:
                return new PurchaseToastLambda(activity, completion, 2);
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
                return ((PurchaseToastLambda) create(scope, completion2)).invokeSuspend(Unit.a);
            case 1:
                return ((PurchaseToastLambda) create(scope, completion2)).invokeSuspend(Unit.a);
            default:
                return ((PurchaseToastLambda) create(scope, completion2)).invokeSuspend(Unit.a);
        }
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        int i = kind;
        j_2 activity = this.activity;
        switch (i) {
            case 0:
                hi.a_2 userSuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                // This path requires a non-null activity, because the toast is built from it and
                // then the broadcast uses it too.
                Toast.makeText(activity, R.string.failed_to_create_user, Toast.LENGTH_LONG).show();
                GeneralUtils.dispatchIntent("purchase_cancelled", i1.b_2.a(activity));
                return Unit.a;
            case 1:
                hi.a_2 loadSuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                // A null activity skips the toast entirely, so the user sees nothing and no
                // broadcast follows.
                if (activity != null) {
                    Toast.makeText(activity, R.string.failed_load_subscriptions_short, Toast.LENGTH_SHORT).show();
                }
                return Unit.a;
            default:
                hi.a_2 reloadSuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                // Same as kind 1: a null activity means no toast and no other effect.
                if (activity != null) {
                    Toast.makeText(activity, R.string.failed_load_subscriptions_short, Toast.LENGTH_SHORT).show();
                }
                return Unit.a;
        }
    }
}
