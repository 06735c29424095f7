/*
 * Gives SearchFragment its Hilt plumbing on top of AnimatedFragment2: a lazily created
 * FragmentComponentManager, a context wrapper built once per instance, and a one-time injection of
 * firebaseAnalyticsHelper. The component from generatedComponent is cast through EntryPointQ to
 * FragmentComponentImpl to read the singleton component's provider. Both onAttach overloads run
 * super, then ensureContextWrapper, then inject. Every method is final, so subclasses cannot
 * change this flow.
 */
package search;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.analytics.FirebaseEventSyncer;
import app.injection.FragmentComponentImpl;
import app.ui.callbacks.AnimatedFragment2;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

/**
 * Hilt base of SearchFragment: wraps the context and injects dependencies on attach.
 */
public abstract class HiltFragmentBaseAlt extends AnimatedFragment2
        implements GeneratedComponentManagerHolder {

    /**
     * Created lazily by ensureContextWrapper and handed out by getContext in place of the raw host
     * context.
     */
    public ContextWrapper contextWrapper;

    /**
     * Copied from FragmentGetContextFix when the wrapper is built; true keeps getContext non-null
     * after detach.
     */
    public boolean needsContextFix = false;

    /**
     * Volatile so the first, unlocked null check sees a completely built manager.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Guards the creation of componentManager so only one manager is ever assigned.
     */
    public final Object lock = new Object();

    /**
     * Guards inject so the singleton provider is queried only on the first attach.
     */
    public boolean injected = false;

    public final void inject() {
        if (!injected) {
            // Flag flips first, so the second onAttach overload finds it set and does nothing.
            injected = true;
            EntryPointQ entryPoint = (EntryPointQ) generatedComponent();
            // Requires the concrete instance to be a SearchFragment; any other subclass throws
            // ClassCastException here.
            SearchFragment fragment = (SearchFragment) this;
            fragment.firebaseAnalyticsHelper = (FirebaseEventSyncer) ((FragmentComponentImpl) entryPoint).singletonComponent.firebaseAnalyticsHelperProvider.get();
        }
    }

    // Creates the component manager lazily with double-checked locking.
    @Override
    public final Object generatedComponent() {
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
        // Forces lazy creation so the returned manager is non-null.
        generatedComponent();
        return this.componentManager;
    }

    @Override
    public final Context getContext() {
        // Without a host context and without the fix flag, callers get null instead of a wrapper.
        if (super.getContext() == null && !needsContextFix) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // A second attach must target the same activity as the stored wrapper, otherwise
        // checkState throws with this message.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureContextWrapper();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The clone carries a Hilt context wrapper so inflated views can look up the fragment
        // component.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Delegates ViewModel creation to Hilt, keeping the superclass factory as fallback.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void ensureContextWrapper() {
        // Runs once; later calls keep the first wrapper and flag.
        if (contextWrapper == null) {
            contextWrapper =
                    FragmentComponentManager.createContextWrapper(super.getContext(), this);
            // The flag comes from the same host context used for the wrapper.
            needsContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
