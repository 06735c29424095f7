/*
 * Dialog base that connects a fragment to Hilt. It lazily builds one FragmentComponentManager and
 * wraps the host context and layout inflater so lookups reach the fragment component. On attach it
 * fills the dialog's dependency fields once. Both onAttach overloads run ensureContextWrapper and
 * then inject, and the injected flag makes the second run do nothing. Once a wrapper exists,
 * getContext hands out the wrapper rather than the raw context.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.billing.SubscriptionRepository;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

public abstract class HiltFragment extends DialogFragment implements GeneratedComponentManagerHolder {
    public boolean contextFixed = false;
    public ContextWrapper contextWrapper;
    /**
     * Volatile so that the double-checked creation in generatedComponent publishes a fully built
     * manager to other threads; it is only written while componentLock is held.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override
    public final Object generatedComponent() {
        // The outer null check skips locking once the manager exists; the inner check stops two
        // threads that both saw null from each creating a manager.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final FragmentComponentManager componentManager() {
        generatedComponent();
        return this.componentManager;
    }

    @Override
    public final Context getContext() {
        // Null is returned only while there is no base context and contextFixed is false; when
        // contextFixed is true, the stored wrapper is still returned after the base context
        // becomes null.
        if (super.getContext() == null && !contextFixed) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(
                    super.getContext(),
                    this
            );
            // contextFixed takes the library's fix-disabled flag for this context, and it is only
            // set when the wrapper is first built.
            contextFixed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Cloning the inflater into a wrapped context lets views inflated by this dialog reach the
        // fragment's Hilt component.
        LayoutInflater original = super.onGetLayoutInflater(savedInstanceState);
        return original.cloneInContext(
                FragmentComponentManager.createContextWrapper(original, this)
        );
    }

    public final void inject() {
        if (!injected) {
            injected = true;
            // Field injection of the dialog's dependencies from the singleton component
            InstallInEntryPointThree injector = (InstallInEntryPointThree) generatedComponent();
            // These casts require the instance to be a WatchAdsDialog and the component to be a
            // FragmentComponentImpl; otherwise a ClassCastException is thrown.
            WatchAdsDialog dialog = (WatchAdsDialog) this;
            SingletonComponentImpl singletonComponent =
                    ((FragmentComponentImpl) injector).singletonComponent;
            // Each field takes whatever its singleton-component provider returns; because injected
            // is set first, a later attach does not repeat these assignments.
            dialog.adsManager = (app.ads.AdsController) singletonComponent.adsControllerProvider.get();
            dialog.analyticsTracker = (app.billing.TrackingUtils) singletonComponent.analyticsTrackerProvider.get();
            dialog.promoManager =
                    (SubscriptionRepository) singletonComponent.subscriptionRepositoryProvider.get();
            dialog.user = (com.zenvivex.mirelia.infrastructure.models.User) singletonComponent.userProvider.get();
            dialog.adsProvidersManager = (app.ads.ProviderChooser) singletonComponent.providerChooserProvider.get();
            dialog.inAppHelper = (app.billing.BillingManager) singletonComponent.billingManagerProvider.get();
            dialog.addFreeTimeButtonCounterHelper = (app.billing.SyncCoordinator) singletonComponent.syncCoordinatorProvider.get();
            dialog.prefUtils = (app.billing.PreferenceStore) singletonComponent.preferenceStoreProvider.get();
            dialog.apiInterface = singletonComponent.apiInterfaceProvider.get();
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A second attach passes only when the existing wrapper resolves to this same activity, so
        // the fragment must not be carried over to a different activity.
        Preconditions.checkState(
                contextWrapper == null
                        || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained."
        );
        ensureContextWrapper();
        inject();
    }
}
