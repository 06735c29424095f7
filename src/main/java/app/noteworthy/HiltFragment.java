/*
 * Lazily creates the Hilt fragment component, wraps the fragment's context and layout inflater so
 * they resolve through that component, and fills NoteworthyFragment's injected fields from the
 * fragment and singleton components. Both onAttach overloads call initContext before inject, so
 * the context wrapper exists first, and the injected flag lets repeated attaches inject only once.
 * generatedComponent is the single point where the component manager gets created, and
 * componentManager and inject both go through it.
 */
package app.noteworthy;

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
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

import app.bookmark.ProgressSyncManager;
import app.billing.TrackingUtils;
import app.billing.Navigator;
import app.ui.callbacks.AnimatedFragment2;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;
import app.injection.BannerListFactory;
import network.NetworkMonitor;

/**
 * Hilt base for {@link NoteworthyFragment}: holds its component and injects its fields on attach.
 */
public abstract class HiltFragment extends AnimatedFragment2
        implements GeneratedComponentManagerHolder {

    /**
     * Volatile so that the double-checked creation in generatedComponent hands other threads a
     * fully built manager; writes are guarded by lock.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object lock = new Object();
    public boolean injected = false;
    /**
     * Set from the Hilt get-context flag when the wrapper is built; when true, getContext keeps
     * returning the wrapper even after the base context is gone.
     */
    public boolean contextInitialized = false;
    public ContextWrapper contextWrapper;

    @Override
    public final Object generatedComponent() {
        // The unsynchronized check skips the lock after the first creation, and the inner check
        // stops two threads that both saw null from building two managers.
        if (componentManager == null) {
            synchronized (lock) {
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
        // Before attach, or after detach while contextInitialized is false, there is no base
        // context, so null is returned instead of building a wrapper.
        if (super.getContext() == null && !contextInitialized) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    public final void initContext() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(
                    super.getContext(), this);
            this.contextInitialized = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final void inject() {
        // Setting the flag first means a repeat call, such as from the second onAttach overload,
        // skips injection.
        if (!injected) {
            injected = true;
            InstallInEntryPoint entryPoint = ((InstallInEntryPoint) (generatedComponent()));
            // These casts mean inject only works when this instance is a NoteworthyFragment and
            // the generated component is a FragmentComponentImpl.
            NoteworthyFragment fragment = ((NoteworthyFragment) (this));
            FragmentComponentImpl fComp = ((FragmentComponentImpl) (entryPoint));
            fragment.viewModelFactory = (BannerListFactory) fComp.bannerListFactoryProvider.get();
            SingletonComponentImpl singletonComponent = fComp.singletonComponent;
            // Apart from the view model factory, which comes from the fragment component, every
            // dependency comes from the singleton component.
            fragment.appContext = ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.applicationContextModule);
            fragment.router = (Navigator) singletonComponent.navigatorProvider.get();
            fragment.trackingUtils = (TrackingUtils) singletonComponent.analyticsTrackerProvider.get();
            fragment.networkHelper = (NetworkMonitor) singletonComponent.networkMonitorProvider.get();
            fragment.booksManager = (ProgressSyncManager) singletonComponent.progressSyncManagerProvider.get();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle fragmentLaunchExtras) {
        LayoutInflater inflater = super.onGetLayoutInflater(fragmentLaunchExtras);
        // The inflater is cloned over a component-aware context wrapper, so views it inflates can
        // reach the fragment's component.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    @SuppressWarnings("deprecation")
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails if a wrapper already exists for a different activity, i.e. when the same instance
        // is attached again to another activity.
        Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments"
                        + " should not be retained.");
        initContext();
        inject();
    }
}
