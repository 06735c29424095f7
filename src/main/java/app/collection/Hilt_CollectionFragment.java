/*
 * Hilt base that gives CollectionFragment a fragment component and injects its fields. Either
 * onAttach overload first builds a context wrapper around the host context, then runs inject once;
 * inject builds the component lazily through generatedComponent and copies the view-model factory,
 * progress sync manager, tracker and router into CollectionFragment. getContext and
 * onGetLayoutInflater hand out wrappers bound to the same component, so views inflated here and
 * the default view-model factory resolve through it.
 */
package app.collection;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.billing.TrackingUtils;
import app.billing.Navigator;
import app.bookmark.ProgressSyncManager;
import app.injection.CollectionListFactory;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

/**
 * Hilt base for CollectionFragment only, in the form of the other fragment bases (the screen
 * names it as Hilt's plugin would). inject casts this to CollectionFragment, so any other subclass
 * fails with ClassCastException.
 */
public abstract class Hilt_CollectionFragment extends Fragment implements GeneratedComponentManagerHolder {
    /**
     * Built on the first attach and kept; null until then.
     */
    public ContextWrapper contextWrapper;
    /**
     * Volatile so the double-checked creation in generatedComponent publishes a fully built
     * manager to other threads.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object lock = new Object();
    /**
     * Copied from FragmentGetContextFix: when true, getContext keeps returning the wrapper even
     * after super.getContext() goes null on detach.
     */
    public boolean injected = false;
    /**
     * Both onAttach overloads call inject, and this flag limits injection to the first of them.
     */
    public boolean injectorInjected = false;

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        // The outer check skips locking once the manager exists; the inner check stops two racing
        // threads from each building one.
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final FragmentComponentManager componentManager() {
        generatedComponent();
        return this.componentManager;
    }

    @Override // androidx.fragment.app.Fragment
    public final Context getContext() {
        // Null before the first attach, and after detach unless the getContext fix is disabled.
        if (super.getContext() == null && !this.injected) {
            return null;
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    @Override // androidx.fragment.app.Fragment
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void ensureContextWrapper() {
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.injected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public final void inject() {
        if (!this.injectorInjected) {
            // Set before the work, so a second call returns at once even though injection is not
            // yet finished.
            this.injectorInjected = true;
            // The component must be FragmentComponentImpl; any other implementation throws
            // ClassCastException here.
            FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) ((CollectionFragmentEntryPoint) generatedComponent());
            CollectionFragment fragment = (CollectionFragment) this;
            fragment.viewModelFactory = (CollectionListFactory) fragmentComponentImpl.collectionListFactoryProvider.get();
            SingletonComponentImpl singletonComponentImpl = fragmentComponentImpl.singletonComponent;
            fragment.booksManager = (ProgressSyncManager) singletonComponentImpl.progressSyncManagerProvider.get();
            fragment.trackingUtils = (TrackingUtils) singletonComponentImpl.analyticsTrackerProvider.get();
            fragment.router = (Navigator) singletonComponentImpl.navigatorProvider.get();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override // androidx.fragment.app.Fragment
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // The clone's context is a wrapper bound to this fragment, so views it inflates can reach
        // the fragment's component.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching again to a different activity fails this check.
        Preconditions.checkState(this.contextWrapper == null || FragmentComponentManager.findActivity(this.contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }
}
