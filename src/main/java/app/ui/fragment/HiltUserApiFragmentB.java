/*
 * Adds its own Hilt context wrapper, fix flag and injected flag on top of BaseUserDialog, plus a
 * final injectFields that fills a OneDayDialog. The wrapper is built from super.getContext(), and
 * the component comes from the inherited generatedComponent() through InstallInEntryPointOne. Each
 * onAttach overload calls the superclass, builds the wrapper, and then injects. dialogInjected
 * makes injection happen at most once.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.zenvivex.mirelia.infrastructure.api.ApiInterface;
import com.zenvivex.mirelia.infrastructure.models.User;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.Preconditions;

import app.billing.PreferenceStore;
import app.billing.BillingManager;
import app.billing.TrackingUtils;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

public abstract class HiltUserApiFragmentB extends BaseUserDialog {

    /**
     * False until the wrapper is built. While false, getContext returns null for a null base
     * context.
     */
    public boolean dialogGetContextFixDisabled;

    /**
     * Built from super.getContext() on first need and then kept by this class.
     */
    public ContextWrapper dialogContextWrapper;

    /**
     * Guards injectFields. It is set before any provider runs.
     */
    public boolean dialogInjected;

    public HiltUserApiFragmentB() {
        dialogGetContextFixDisabled = false;
        dialogInjected = false;
    }

    /**
     * Runs its body only once, taking both the wrapper and the flag from the same base context.
     */
    public final void ensureDialogContextWrapper() {
        if (dialogContextWrapper == null) {
            dialogContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            dialogGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Example: a fragment that has never attached has the flag false and a null base context,
        // so this returns null.
        if (super.getContext() == null && !dialogGetContextFixDisabled) {
            return null;
        }
        ensureDialogContextWrapper();
        return dialogContextWrapper;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = dialogContextWrapper;
        // Passes on the first attach because no wrapper exists. Re-attaching to a different
        // activity fails with this message.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureDialogContextWrapper();
        injectFields();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The clone gets a fragment-wrapped context. The superclass inflater is left unchanged.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void injectFields() {
        if (dialogInjected) {
            return;
        }
        // Set before the providers run, so a throw from one is not retried on a later attach.
        dialogInjected = true;
        // The component must implement InstallInEntryPointOne and be a FragmentComponentImpl, and
        // the instance must be a OneDayDialog, or these casts throw.
        InstallInEntryPointOne oneDayDialog_GeneratedInjector = (InstallInEntryPointOne) generatedComponent();
        OneDayDialog oneDayDialog = (OneDayDialog) this;
        FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) oneDayDialog_GeneratedInjector;
        SingletonComponentImpl singletonComponentImpl = fragmentComponentImpl.singletonComponent;
        // Five fields from singleton providers: user, tracking, preference store, billing and API
        // service.
        oneDayDialog.user = (User) singletonComponentImpl.userProvider.get();
        oneDayDialog.trackingUtils = (TrackingUtils) singletonComponentImpl.analyticsTrackerProvider.get();
        oneDayDialog.analyticsHelper = (PreferenceStore) singletonComponentImpl.preferenceStoreProvider.get();
        oneDayDialog.inAppHelper = (BillingManager) singletonComponentImpl.billingManagerProvider.get();
        oneDayDialog.apiService = (ApiInterface) singletonComponentImpl.apiInterfaceProvider.get();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // No activity check here. The shared flag still keeps injection to a single run.
        ensureDialogContextWrapper();
        injectFields();
    }
}
