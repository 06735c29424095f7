/*
 * Three one-step coroutine bodies share five Object or Serializable fields whose real types depend
 * on kind. Kinds 0 and 1 read them as Subscription, j_2, String, BillingManager and
 * PurchaseCallback and pass them to SubscriptionUtils.purchaseSubscription; those two bodies are
 * identical. Kind 2 reads them as Image, h_2, Book, Context and gi.g_2, starts a Picasso load of
 * the image URL and hands the result to a StickerSaveTarget built from the other four. create
 * casts each field back to its type for the kind, so a field of the wrong type fails there with
 * ClassCastException; invoke runs the copy's invokeSuspend with Unit.
 */
package app.billing;

import android.content.Context;

import androidx.appcompat.app.j_2;

import com.zenvivex.mirelia.infrastructure.models.Book;
import com.zenvivex.mirelia.infrastructure.models.Image;
import com.zenvivex.mirelia.infrastructure.models.Subscription;
import com.google.android.gms.common.internal.h_2;
import com.squareup.picasso.Picasso;

import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PurchaseFlowLambda extends ii.i_2 implements Function2 {

    // selects which of the bundled coroutine bodies runs
    public final int kind;
    /**
     * Subscription for kinds 0 and 1, Image for kind 2; both are passed where Serializable is
     * required, so both types must implement it.
     */
    @NotNull
    public final Serializable payload;
    /**
     * j_2 for kinds 0 and 1, h_2 for kind 2.
     */
    @NotNull
    public final Object activity;
    /**
     * String for kinds 0 and 1, Book for kind 2; both must be Serializable.
     */
    @NotNull
    public final Serializable book;
    /**
     * BillingManager for kinds 0 and 1, Context for kind 2.
     */
    @NotNull
    public final Object context;
    /**
     * PurchaseCallback for kinds 0 and 1, gi.g_2 for kind 2.
     */
    @NotNull
    public final Object callback;

    public PurchaseFlowLambda(Serializable payload, Object activity, Serializable book,
                              Object context, Object callback, gi.d_2 continuation, int i) {
        super(2, continuation);
        kind = i;
        this.payload = payload;
        this.activity = activity;
        this.book = book;
        this.context = context;
        this.callback = callback;
    }

    @Override
    @NotNull
    public final gi.d_2 create(@Nullable Object value,
                               @NotNull gi.d_2 completion) {
        switch (kind) {
            case 0:
                return new PurchaseFlowLambda(
                        (Subscription) payload,
                        (j_2) activity,
                        (String) book,
                        (BillingManager) context,
                        (PurchaseCallback) callback,
                        completion, 0);
            case 1:
                return new PurchaseFlowLambda(
                        (Subscription) payload,
                        (j_2) activity,
                        (String) book,
                        (BillingManager) context,
                        (PurchaseCallback) callback,
                        completion, 1);
            // Every kind other than 0 and 1 becomes 2, the image body, so the fields must hold the
            // kind 2 types.
            default:
                return new PurchaseFlowLambda(
                        (Image) payload,
                        (h_2) activity,
                        (Book) book,
                        (Context) this.context,
                        (gi.g_2) callback,
                        completion, 2);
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
                return ((PurchaseFlowLambda) create(scope, completion2)).invokeSuspend(Unit.a);
            case 1:
                return ((PurchaseFlowLambda) create(scope, completion2)).invokeSuspend(Unit.a);
            default:
                return ((PurchaseFlowLambda) create(scope, completion2)).invokeSuspend(Unit.a);
        }
    }

    @Override
    @Nullable
    public final Object invokeSuspend(@NotNull Object obj) {
        int i = kind;
        Object callback = this.callback;
        Object context = this.context;
        Serializable book = this.book;
        Object activity = this.activity;
        Serializable payload = this.payload;
        switch (i) {
            case 0:
                hi.a_2 purchaseSuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                // Calling getClass on INSTANCE throws NullPointerException if the singleton is
                // null; the purchase call itself is static.
                SubscriptionUtils.INSTANCE.getClass();
                SubscriptionUtils.purchaseSubscription(
                        (Subscription) payload, (j_2) activity,
                        (String) book, (BillingManager) context,
                        (PurchaseCallback) callback);
                return Unit.a;
            case 1:
                hi.a_2 repeatSuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                SubscriptionUtils.INSTANCE.getClass();
                SubscriptionUtils.purchaseSubscription(
                        (Subscription) payload, (j_2) activity,
                        (String) book, (BillingManager) context,
                        (PurchaseCallback) callback);
                return Unit.a;
            default:
                hi.a_2 loadSuspended = hi.a_2.COROUTINE_SUSPENDED;
                kotlin.b_2.b(obj);
                // RequestCreator.into must be called on the main thread. The load is asynchronous,
                // so this body returns Unit at once and StickerSaveTarget receives the outcome
                // later.
                Picasso.get().load(((Image) payload).getUrl()).into(new StickerSaveTarget(
                        (h_2) activity,
                        (Book) book,
                        (Context) context,
                        (gi.g_2) callback));
                return Unit.a;
        }
    }
}
