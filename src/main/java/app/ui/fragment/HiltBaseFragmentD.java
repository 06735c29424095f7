/*
 * Gives a dialog fragment a lazily built Hilt fragment component manager, and wraps its context
 * and layout inflater for that component. Either onAttach overload builds the wrapper and then
 * calls injectFields. injectFields fills a ResumePlaybackDialog's fields from providers on the
 * singleton parent of the fragment component. Every override and helper here is final, so
 * subclasses cannot change the attach order or what is injected.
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

import app.ads.AdsController;
import app.billing.SyncCoordinator;
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

public abstract class HiltBaseFragmentD extends androidx.fragment.app.DialogFragment implements GeneratedComponentManagerHolder {

    /**
     * Set once by generatedComponent under double-checked locking. Being volatile, a fully built
     * manager is visible to threads that skip the lock.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Used only to serialize the creation of componentManager.
     */
    public final Object componentManagerLock;

    /**
     * Once true, injectFields returns at once. Nothing in this class clears it.
     */
    public boolean injected;

    /**
     * Built from the first base context and kept afterwards. The activity check in
     * onAttach(Activity) depends on it.
     */
    public ContextWrapper contextWrapper;

    /**
     * False until the wrapper is first built. While it is false, a detached fragment gets null
     * from getContext.
     */
    public boolean disableGetContextFix;

    public HiltBaseFragmentD() {
        componentManagerLock = new Object();
        injected = false;
        disableGetContextFix = false;
    }

    /**
     * Wrapper and flag are computed together from the same base context, and only while no wrapper
     * exists.
     */
    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        // The unlocked check skips the lock once the manager exists. The locked recheck keeps two
        // racing threads from creating two managers.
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
        // Forces creation, so the field returned is never null.
        generatedComponent();
        return this.componentManager;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final Context getContext() {
        // Example: before the first attach, the flag is false and the base context is null, so
        // this returns null instead of building a wrapper.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory becomes the delegate of the Hilt fragment factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // A re-attach to a different activity fails here with this message, because the cached
        // wrapper still points at the first one. The first attach passes because no wrapper exists
        // yet.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        injectFields();
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        // No activity check on this overload. The shared injected flag still limits injection to
        // one run.
        ensureContextWrapper();
        injectFields();
    }

    @Override // androidx.fragment.app.DialogFragment
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Returns a clone bound to a context wrapped for this fragment. The inflater from the
        // superclass is not changed.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void injectFields() {
        if (injected) {
            return;
        }
        // Marked before any provider runs, so a provider that throws leaves the fragment marked
        // injected, and no later attach retries.
        injected = true;
        // This cast and the cast to FragmentComponentImpl apply to the same component object. Both
        // throw ClassCastException if it is another type.
        ResumePlaybackDialog_GeneratedInjector resumePlaybackDialog_GeneratedInjector = (ResumePlaybackDialog_GeneratedInjector) generatedComponent();
        // The runtime instance must be a ResumePlaybackDialog.
        ResumePlaybackDialog resumePlaybackDialog = (ResumePlaybackDialog) this;
        FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) resumePlaybackDialog_GeneratedInjector;
        SingletonComponentImpl singletonComponentImpl = fragmentComponentImpl.singletonComponent;
        // Each assignment casts the provider result to the field type. A mismatch throws at that
        // line and skips the assignments after it.
        resumePlaybackDialog.adsManager = (AdsController) singletonComponentImpl.adsControllerProvider.get();
        resumePlaybackDialog.addFreeTimeButtonCounterHelper = (SyncCoordinator) singletonComponentImpl.syncCoordinatorProvider.get();
        // The tracking helper is resolved but not kept.
        singletonComponentImpl.analyticsTrackerProvider.get();
        resumePlaybackDialog.currentBookHelper = (CurrentBookHelper) singletonComponentImpl.currentBookHelperProvider.get();
    }
}
