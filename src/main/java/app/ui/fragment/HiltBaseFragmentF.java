/*
 * Gives a dialog fragment a lazily built Hilt fragment component manager, and wraps its context
 * and layout inflater for that component. Either onAttach overload builds the wrapper and then
 * calls injectFields. injectFields resolves the tracker and then fills six fields of a
 * SubscriptionPurchaseDialog from the singleton parent: user, billing manager, subscription
 * repository, preference store, API interface and provider chooser. All overrides are final, so
 * subclasses cannot change the attach order or the injected set.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

import app.ads.ProviderChooser;
import app.billing.BillingManager;
import app.billing.PreferenceStore;
import app.billing.SubscriptionRepository;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;
import com.zenvivex.mirelia.infrastructure.api.ApiInterface;
import com.zenvivex.mirelia.infrastructure.models.User;

public abstract class HiltBaseFragmentF extends androidx.fragment.app.DialogFragment implements GeneratedComponentManagerHolder {

    /**
     * Built lazily under double-checked locking and never replaced. Volatile ensures a thread
     * skipping the lock sees a complete manager.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Used only around the creation of componentManager.
     */
    public final Object componentManagerLock;

    /**
     * Once true, injectFields does nothing. Nothing in this class clears it.
     */
    public boolean injected;

    /**
     * Built from the first base context and kept across detach. The activity check on re-attach
     * relies on it.
     */
    public ContextWrapper contextWrapper;

    /**
     * Starts false and is set when the wrapper is built. It decides whether getContext may return
     * the wrapper while the base context is null.
     */
    public boolean disableGetContextFix;

    public HiltBaseFragmentF() {
        componentManagerLock = new Object();
        injected = false;
        disableGetContextFix = false;
    }

    public final void ensureContextWrapper() {
        // Both values are taken in one step from the same base context, and only while no wrapper
        // exists.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        // The unlocked check keeps later calls cheap. The locked recheck stops two threads that
        // both saw null from creating two managers.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final FragmentComponentManager componentManager() {
        // Forces creation, so the returned manager is never null.
        generatedComponent();
        return this.componentManager;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final Context getContext() {
        // Example: on a fragment that has never attached, the flag is false and the base context
        // is null, so this returns null.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hands the superclass factory to the Hilt fragment factory as its delegate.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // No wrapper on first attach, so the check passes. Later, attaching to another activity
        // than the wrapped one fails with this message.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectFields();
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        // No activity check here. The injected flag still keeps injection to a single run for the
        // instance.
        ensureContextWrapper();
        injectFields();
    }

    @Override // androidx.fragment.app.DialogFragment
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Returns a clone bound to a fragment-wrapped context. The original inflater is unchanged.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void injectFields() {
        if (injected) {
            return;
        }
        // Set before any provider is called, so a throwing provider leaves the fragment marked
        // injected, with no retry.
        injected = true;
        // The component must implement this entry point and be a FragmentComponentImpl. The
        // instance must be a SubscriptionPurchaseDialog. Otherwise these casts throw
        // ClassCastException.
        SubscriptionPurchaseDialog_GeneratedInjector subscriptionPurchaseDialog_GeneratedInjector = (SubscriptionPurchaseDialog_GeneratedInjector) generatedComponent();
        SubscriptionPurchaseDialog subscriptionPurchaseDialog = (SubscriptionPurchaseDialog) this;
        FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) subscriptionPurchaseDialog_GeneratedInjector;
        // Every provider read below comes from the singleton parent reached through this link.
        SingletonComponentImpl singletonComponentImpl = fragmentComponentImpl.singletonComponent;
        // The tracking helper is resolved but not kept.
        singletonComponentImpl.analyticsTrackerProvider.get();
        // The providers run in the order written. A cast mismatch at any line throws and leaves
        // the later fields unset.
        subscriptionPurchaseDialog.user = (User) singletonComponentImpl.userProvider.get();
        subscriptionPurchaseDialog.inAppHelper = (BillingManager) singletonComponentImpl.billingManagerProvider.get();
        subscriptionPurchaseDialog.subscriptionHelper = (SubscriptionRepository) singletonComponentImpl.subscriptionRepositoryProvider.get();
        subscriptionPurchaseDialog.billingHelper = (PreferenceStore) singletonComponentImpl.preferenceStoreProvider.get();
        subscriptionPurchaseDialog.apiInterface = (ApiInterface) singletonComponentImpl.apiInterfaceProvider.get();
        subscriptionPurchaseDialog.adsProvidersManager = (ProviderChooser) singletonComponentImpl.providerChooserProvider.get();
    }
}
