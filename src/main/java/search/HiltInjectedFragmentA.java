/*
 * Hilt base of PeopleSearchFragment that adds its own context wrapper and one-time injection on
 * top of TrackedFragment. inject() casts the inherited generated component through EntryPointD to
 * FragmentComponentImpl and fills four PeopleSearchFragment fields from singleton providers: a
 * Navigator into adapterHelper, the tracker, the network monitor and the progress sync manager.
 * Both onAttach overloads call the superclass first, then build the wrapper, then inject. The
 * own-prefixed fields are separate from any wrapper, flag or injection state held by superclasses.
 */
package search;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import app.billing.Navigator;
import app.bookmark.ProgressSyncManager;
import app.billing.TrackingUtils;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.Preconditions;

import network.NetworkMonitor;

/**
 * Hilt base of PeopleSearchFragment: wraps the context and injects dependencies on attach.
 */
public abstract class HiltInjectedFragmentA extends TrackedFragment {

    /**
     * Built once by ensureOwnContextWrapper and returned by getContext.
     */
    public ContextWrapper ownContextWrapper;

    /**
     * True keeps getContext returning the wrapper when the fragment has no context.
     */
    public boolean ownNeedsContextFix = false;

    /**
     * Set on the first inject; every later call skips the provider lookups.
     */
    public boolean ownInjected = false;

    @Override
    public final void inject() {
        if (!ownInjected) {
            // Set before the lookups, so a repeated call from either onAttach overload returns
            // immediately.
            ownInjected = true;
            EntryPointD entryPoint = (EntryPointD) generatedComponent();
            PeopleSearchFragment fragment = (PeopleSearchFragment) this;
            // All four dependencies come from the singleton component reached through
            // FragmentComponentImpl.
            SingletonComponentImpl singletonComponent = ((FragmentComponentImpl) entryPoint).singletonComponent;
            fragment.adapterHelper = (Navigator) singletonComponent.navigatorProvider.get();
            // This override sets trackingUtils itself, as the base class's inject contract asks.
            fragment.trackingUtils = (TrackingUtils) singletonComponent.analyticsTrackerProvider.get();
            fragment.networkMonitor = (NetworkMonitor) singletonComponent.networkMonitorProvider.get();
            fragment.dataSource = (ProgressSyncManager) singletonComponent.progressSyncManagerProvider.get();
        }
    }

    @Override
    public final Context getContext() {
        // Detached with the fix flag off, the method returns null rather than building a wrapper.
        if (super.getContext() == null && !ownNeedsContextFix) {
            return null;
        }
        ensureOwnContextWrapper();
        return ownContextWrapper;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureOwnContextWrapper();
        inject();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = ownContextWrapper;
        // Rejects a reattach whose activity differs from the one behind the stored wrapper,
        // throwing with this message.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! "
                        + "Hilt Fragments should not be retained.");
        ensureOwnContextWrapper();
        inject();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        // The cloned inflater uses a Hilt wrapper so inflated views can reach the fragment
        // component.
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void ensureOwnContextWrapper() {
        // First call wins; the wrapper and flag are never rebuilt.
        if (ownContextWrapper == null) {
            ownContextWrapper =
                    FragmentComponentManager.createContextWrapper(super.getContext(), this);
            ownNeedsContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }
}
