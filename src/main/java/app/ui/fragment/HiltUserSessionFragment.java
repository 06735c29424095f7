/*
 * Adds its own Hilt context wrapper, fix flag and injected flag on top of BaseUserDialog, plus a
 * final injectFields that fills a PromoSubscriptionDialog. The wrapper is built from
 * super.getContext(), and the component is read through InstallInEntryPointTwo from the inherited
 * generatedComponent(). Each onAttach overload calls the superclass first, then builds the
 * wrapper, then injects. Six fields come from singleton providers, among them a Clock.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.zenvivex.mirelia.infrastructure.models.User;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.Preconditions;

import app.billing.PreferenceStore;
import app.billing.BillingManager;
import app.billing.SubscriptionRepository;
import app.billing.TrackingUtils;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

import app.time.Clock;

public abstract class HiltUserSessionFragment extends BaseUserDialog {

    /**
     * False until the wrapper is built. While false, a null base context makes getContext return
     * null.
     */
    public boolean dialogGetContextFixDisabled;

    /**
     * Kept by this class, built once from super.getContext() and not cleared.
     */
    public ContextWrapper dialogContextWrapper;

    /**
     * Guards injectFields and is set before any provider is called.
     */
    public boolean dialogInjected;

    public HiltUserSessionFragment() {
        dialogGetContextFixDisabled = false;
        dialogInjected = false;
    }

    /**
     * Builds the wrapper and reads the flag together, once, from the same base context.
     */
    public final void ensureDialogContextWrapper() {
        if (dialogContextWrapper == null) {
            dialogContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            dialogGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Example: on a fragment that has never attached, the flag is false and the base context
        // is null, so the result is null.
        if (super.getContext() == null && !dialogGetContextFixDisabled) {
            return null;
        }
        ensureDialogContextWrapper();
        return dialogContextWrapper;
    }

    @Override
    public final void injectFields() {
        if (dialogInjected) {
            return;
        }
        // Set first, so if a provider throws, a later attach does not retry.
        dialogInjected = true;
        // The component must implement InstallInEntryPointTwo and be a FragmentComponentImpl, and
        // the instance must be a PromoSubscriptionDialog, or these casts throw.
        InstallInEntryPointTwo promoSubscriptionDialog_GeneratedInjector = (InstallInEntryPointTwo) generatedComponent();
        PromoSubscriptionDialog promoSubscriptionDialog = (PromoSubscriptionDialog) this;
        FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) promoSubscriptionDialog_GeneratedInjector;
        SingletonComponentImpl singletonComponentImpl = fragmentComponentImpl.singletonComponent;
        // The fields come from singleton providers: user, tracking, preference store, billing,
        // subscription repository and clock.
        promoSubscriptionDialog.user = (User) singletonComponentImpl.userProvider.get();
        promoSubscriptionDialog.trackingUtils = (TrackingUtils) singletonComponentImpl.analyticsTrackerProvider.get();
        promoSubscriptionDialog.analyticsHelper = (PreferenceStore) singletonComponentImpl.preferenceStoreProvider.get();
        promoSubscriptionDialog.inAppHelper = (BillingManager) singletonComponentImpl.billingManagerProvider.get();
        promoSubscriptionDialog.promoManager = (SubscriptionRepository) singletonComponentImpl.subscriptionRepositoryProvider.get();
        promoSubscriptionDialog.clock = (Clock) singletonComponentImpl.clockProvider.get();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // No activity check on this overload. dialogInjected keeps injection to a single run.
        ensureDialogContextWrapper();
        injectFields();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = dialogContextWrapper;
        // Passes on first attach because no wrapper exists yet. A later attach to another activity
        // fails with this message.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureDialogContextWrapper();
        injectFields();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The clone uses a fragment-wrapped context. The superclass inflater is unchanged.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
