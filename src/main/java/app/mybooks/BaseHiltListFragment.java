/*
 * Gives an AnimatedFragment Hilt injection. On attach it wraps the host context, creates the
 * fragment component on first use, and fills FavoritesFragment's fields once. getContext and the
 * inflater hand out the wrapped context, and view models go through Hilt's factory. Either
 * onAttach overload runs the same setup, and the injected flag stops the second run from injecting
 * again.
 */
package app.mybooks;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.billing.TrackingUtils;
import app.billing.Navigator;
import app.bookmark.ProgressSyncManager;
import app.injection.FavoritesViewModelFactory;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;
import app.ui.callbacks.AnimatedFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

public abstract class BaseHiltListFragment extends AnimatedFragment implements GeneratedComponentManagerHolder
{
    public ContextWrapper contextWrapper;
    /**
     * Volatile so that the unlocked first check in generatedComponent never sees a partly built
     * manager.
     */
    public volatile FragmentComponentManager componentManager;
    public boolean contextFixed;
    public final Object componentLock;
    /**
     * Flipped to true before any field is set, so repeated attach calls inject once.
     */
    public boolean injected;
    
    public BaseHiltListFragment() {
        this.componentManager = null;
        this.componentLock = new Object();
        this.contextFixed = false;
        this.injected = false;
    }
    
    @Override
    public final Object generatedComponent() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                // Second check under the lock, so concurrent first calls still create a single
                // manager.
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final FragmentComponentManager componentManager() {
        // Ensures the manager exists before it is returned.
        generatedComponent();
        return this.componentManager;
    }
    
    @Override
    public final Context getContext() {
        // Returns null once detached, unless the library's getContext fix is reported disabled. In
        // that case the cached wrapper keeps being returned.
        if (super.getContext() == null && !this.contextFixed) {
            return null;
        }
        this.initContextWrapper();
        return this.contextWrapper;
    }
    
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so that Hilt-provided view models are built by Hilt and all
        // others by the default.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }
    
    public final void initContextWrapper() {
        // Created at most once here, so the wrapper and the contextFixed flag keep their first
        // values for this instance.
        if (this.contextWrapper == null) {
            final Context context = super.getContext();
            this.contextWrapper = FragmentComponentManager.createContextWrapper(context, this);
            this.contextFixed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
    
    public final void injectMembers() {
        if (this.injected) {
            return;
        }
        this.injected = true;
        final SettingsFragmentEntryPoint entryPoint = (SettingsFragmentEntryPoint)this.generatedComponent();
        // Precondition: this must be a FavoritesFragment, otherwise the cast throws
        // ClassCastException.
        final FavoritesFragment fragment = (FavoritesFragment)this;
        final FragmentComponentImpl fragmentComponent = (FragmentComponentImpl)entryPoint;
        final SingletonComponentImpl singletonComponent = fragmentComponent.singletonComponent;
        fragment.booksManager = (ProgressSyncManager)singletonComponent.progressSyncManagerProvider.get();
        fragment.router = (Navigator)singletonComponent.navigatorProvider.get();
        // Only the view model factory is fragment-scoped. The other three fields come from the
        // singleton component.
        fragment.viewModelFactory = (FavoritesViewModelFactory)fragmentComponent.favoritesViewModelFactoryProvider.get();
        fragment.trackingUtils = (TrackingUtils)singletonComponent.analyticsTrackerProvider.get();
    }
    
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        this.initContextWrapper();
        this.injectMembers();
    }
    
    @Override
    public final LayoutInflater onGetLayoutInflater(final Bundle bundle) {
        final LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Cloning with the wrapped context lets inflated views find this fragment's component.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }
    
    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        final ContextWrapper contextWrapper = this.contextWrapper;
        // A wrapper from an earlier attach must point to this same activity, or checkState throws
        // IllegalStateException.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        this.initContextWrapper();
        this.injectMembers();
    }
}
