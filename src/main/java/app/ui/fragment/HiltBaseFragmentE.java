/*
 * Gives a dialog fragment a lazily built Hilt fragment component manager, and wraps its context
 * and layout inflater for that component. There is no separate injection method: both onAttach
 * overloads hold their own inline copy. Each copy builds the wrapper, checks and sets the shared
 * injected flag, casts the component, and resolves only the tracking provider from the singleton
 * parent. Whichever overload runs first does the work, and the other returns early.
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

import app.injection.FragmentComponentImpl;

public abstract class HiltBaseFragmentE extends androidx.fragment.app.DialogFragment implements GeneratedComponentManagerHolder {

    /**
     * Created on first use under double-checked locking and never replaced. Volatile publishes the
     * built manager to threads that skip the lock.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Serializes only the creation of componentManager.
     */
    public final Object componentManagerLock;

    /**
     * Shared by both inline injection copies in the onAttach overloads. It is never reset here.
     */
    public boolean injected;

    /**
     * Built from the first base context and retained. The activity check on re-attach compares
     * against it.
     */
    public ContextWrapper contextWrapper;

    /**
     * False until the wrapper is built. While false, getContext returns null for a null base
     * context.
     */
    public boolean disableGetContextFix;

    public HiltBaseFragmentE() {
        componentManagerLock = new Object();
        injected = false;
        disableGetContextFix = false;
    }

    public final void ensureContextWrapper() {
        // The body runs once, so the wrapper and the flag always come from the same base context.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        // The outer test avoids locking after creation, and the inner test prevents a second
        // manager when two threads race.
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
        // Called to create the manager, so the returned field is not null.
        generatedComponent();
        return this.componentManager;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final Context getContext() {
        // Example: before any attach, the flag is false and the base context is null, so the
        // result is null and no wrapper is built.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Passes the superclass factory as the delegate for the Hilt fragment factory.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // The first attach passes with no wrapper. A later attach fails with the message if the
        // cached wrapper's activity differs.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        // Checked after the wrapper step, so a repeat attach to the same activity keeps the
        // wrapper and skips injection.
        if (injected) {
            return;
        }
        // Set before resolution, so a provider that throws is not retried on a later attach.
        injected = true;
        // The component must implement EnergySavingDialog_GeneratedInjector and be a
        // FragmentComponentImpl, or these casts throw ClassCastException.
        EnergySavingDialog_GeneratedInjector energySavingDialog_GeneratedInjector = (EnergySavingDialog_GeneratedInjector) generatedComponent();
        EnergySavingDialog energySavingDialog = (EnergySavingDialog) this;
        FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) energySavingDialog_GeneratedInjector;
        // The tracking helper is resolved but not kept.
        fragmentComponentImpl.singletonComponent.analyticsTrackerProvider.get();
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        // Uses the same flag as the Activity overload, so the two inline copies together run at
        // most once.
        if (injected) {
            return;
        }
        injected = true;
        // Same cast sequence as the Activity overload. Any change to injection has to be made in
        // both copies.
        EnergySavingDialog_GeneratedInjector energySavingDialog_GeneratedInjector = (EnergySavingDialog_GeneratedInjector) generatedComponent();
        EnergySavingDialog energySavingDialog = (EnergySavingDialog) this;
        FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) energySavingDialog_GeneratedInjector;
        // The tracking helper is resolved but not kept.
        fragmentComponentImpl.singletonComponent.analyticsTrackerProvider.get();
    }

    @Override // androidx.fragment.app.DialogFragment
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The clone gets a context wrapped for this fragment. The superclass inflater stays as it
        // was.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
