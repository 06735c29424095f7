/*
 * Base for the player screen fragment: lazily builds a Hilt fragment component, wraps the host
 * context, and on first attach copies eighteen dependencies into the PlayerFragment's fields.
 * Either onAttach overload runs ensureContextWrapper and then injectMembers, and each step is
 * guarded, so attaching through both injects once. Most values come from the singleton component
 * reached through the fragment component; only playerFragmentBinding comes from the fragment
 * component itself.
 */
package app.chapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.zenvivex.mirelia.infrastructure.api.ApiInterface;
import com.zenvivex.mirelia.infrastructure.models.User;

import app.ads.AdsController;
import app.ads.ProviderChooser;
import app.billing.TrackingUtils;
import app.billing.AppStartupManager;
import app.billing.BillingManager;
import app.billing.ConnectionState;
import app.billing.Navigator;
import app.billing.PreferenceStore;
import app.billing.PromoDialogManager;
import app.billing.SubscriptionRepository;
import app.billing.SyncCoordinator;
import app.bookmark.ProgressSyncManager;
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper;
import app.injection.FragmentComponentImpl;
import app.injection.PlayerFragmentBinding;
import app.injection.SingletonComponentImpl;
import app.ui.callbacks.AnimatedFragment2;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

import network.NetworkMonitor;

import app.time.Clock;

public abstract class BaseScreenFragment extends AnimatedFragment2 implements GeneratedComponentManagerHolder {
    public ContextWrapper contextWrapper;
    /**
     * Created on first use with double-checked locking under componentLock; volatile lets the
     * unlocked null check see a fully built instance.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Set from FragmentGetContextFix when the wrapper is made; when true, getContext keeps
     * returning the wrapper after the host context is gone.
     */
    public boolean contextInjected = false;
    public boolean injected = false;

    /**
     * generatedComponent repeats the same lazy creation, so either method may be called first and
     * both share one manager.
     */
    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final FragmentComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public final Context getContext() {
        // Returns null only while the host context is null and contextInjected is false; otherwise
        // it lazily creates and returns the wrapper.
        if (super.getContext() == null && !this.contextInjected) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory in Hilt's fragment factory, so ViewModels requested by this
        // fragment can be built through the component.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void ensureContextWrapper() {
        // Made once per instance; onAttach(Activity) relies on the first wrapper to detect a
        // reattach to another activity.
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextInjected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        injectMembers();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the inflater over a wrapper tied to this fragment, so inflated views see the
        // fragment's component context.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper fragmentContextWrapper = this.contextWrapper;
        // If an earlier attach left a wrapper, its activity must be this one; otherwise checkState
        // throws IllegalStateException.
        Preconditions.checkState(fragmentContextWrapper == null || FragmentComponentManager.findActivity(fragmentContextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectMembers();
    }

    /**
     * Casts this to PlayerFragment and the entry point to FragmentComponentImpl; a subclass or
     * component of any other type throws ClassCastException. The injected flag makes later calls
     * do nothing, so the fields keep their first values.
     */
    public final void injectMembers() {
        if (!this.injected) {
            this.injected = true;
            ViewModelEntryPoint entryPoint = (ViewModelEntryPoint) generatedComponent();
            PlayerFragment fragment = (PlayerFragment) this;
            FragmentComponentImpl fragmentComponent = (FragmentComponentImpl) entryPoint;
            SingletonComponentImpl singletonComponent = fragmentComponent.singletonComponent;
            // Each get() asks the matching provider for its instance; whether that instance is
            // shared or new is up to the provider.
            fragment.clock = (Clock) singletonComponent.clockProvider.get();
            fragment.networkHelper = (NetworkMonitor) singletonComponent.networkMonitorProvider.get();
            fragment.adsManager = (AdsController) singletonComponent.adsControllerProvider.get();
            fragment.user = (User) singletonComponent.userProvider.get();
            fragment.purchaseDialogsHelper = (PromoDialogManager) singletonComponent.promoDialogManagerProvider.get();
            fragment.prefUtils = (PreferenceStore) singletonComponent.preferenceStoreProvider.get();
            fragment.syncCoordinator = (SyncCoordinator) singletonComponent.syncCoordinatorProvider.get();
            fragment.playerFragmentBinding = (PlayerFragmentBinding) fragmentComponent.playerFragmentBindingProvider.get();
            fragment.navigator = (Navigator) singletonComponent.navigatorProvider.get();
            fragment.configHelper = (ConnectionState) singletonComponent.connectionStateProvider.get();
            fragment.adsProvidersManager = (ProviderChooser) singletonComponent.providerChooserProvider.get();
            fragment.apiInterface = (ApiInterface) singletonComponent.apiInterfaceProvider.get();
            fragment.trackingUtils = (TrackingUtils) singletonComponent.analyticsTrackerProvider.get();
            fragment.firebaseHelper = (AppStartupManager) singletonComponent.appStartupManagerProvider.get();
            fragment.booksManager = (ProgressSyncManager) singletonComponent.progressSyncManagerProvider.get();
            fragment.subscriptionRepository = (SubscriptionRepository) singletonComponent.subscriptionRepositoryProvider.get();
            fragment.currentBookHelper = (CurrentBookHelper) singletonComponent.currentBookHelperProvider.get();
            fragment.inAppHelper = (BillingManager) singletonComponent.billingManagerProvider.get();
        }
    }
}
