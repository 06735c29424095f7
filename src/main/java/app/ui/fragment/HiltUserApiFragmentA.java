/*
 * Adds a second set of Hilt context state on top of BaseUserDialog, with a final injectFields that
 * fills a DownloadDialog. The class keeps its own wrapper, fix flag and injected flag, apart from
 * any the superclass holds. It builds the wrapper from super.getContext() and reads the component
 * from the inherited generatedComponent(). Each onAttach overload calls the superclass first, then
 * builds the wrapper, then injects. The dialogInjected flag makes every later injectFields call
 * return at once.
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
import app.ads.ProviderChooser;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

public abstract class HiltUserApiFragmentA extends BaseUserDialog {

    /**
     * Starts false and is read from the base context when the wrapper is built. It decides whether
     * getContext may return the wrapper while the base context is null.
     */
    public boolean dialogGetContextFixDisabled;

    /**
     * Kept by this class alone, built from super.getContext() and never cleared.
     */
    public ContextWrapper dialogContextWrapper;

    /**
     * Guards this class's injectFields and is set before any provider is called.
     */
    public boolean dialogInjected;

    public HiltUserApiFragmentA() {
        dialogGetContextFixDisabled = false;
        dialogInjected = false;
    }

    /**
     * The body runs only while the wrapper is null, so the fix flag is read once, together with
     * it.
     */
    public final void ensureDialogContextWrapper() {
        if (dialogContextWrapper == null) {
            dialogContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            dialogGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Example: before the first attach, the flag is false and the base context is null, so
        // this returns null.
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
        // The first attach passes with no wrapper. A later attach fails with the message if the
        // cached wrapper belongs to another activity.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureDialogContextWrapper();
        injectFields();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // This overload skips the activity check. dialogInjected still keeps injection to one run.
        ensureDialogContextWrapper();
        injectFields();
    }

    @Override
    public final void injectFields() {
        if (dialogInjected) {
            return;
        }
        // Set first, so a provider that throws is not retried on a later attach.
        dialogInjected = true;
        // The component must implement this entry point and be a FragmentComponentImpl, and the
        // instance must be a DownloadDialog, or these casts throw.
        DownloadDialog_GeneratedInjector downloadDialog_GeneratedInjector = (DownloadDialog_GeneratedInjector) generatedComponent();
        DownloadDialog downloadDialog = (DownloadDialog) this;
        FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) downloadDialog_GeneratedInjector;
        SingletonComponentImpl singletonComponentImpl = fragmentComponentImpl.singletonComponent;
        // Six fields, all from singleton providers: user, tracking, preference store, billing,
        // provider chooser and API service.
        downloadDialog.user = (User) singletonComponentImpl.userProvider.get();
        downloadDialog.trackingUtils = (TrackingUtils) singletonComponentImpl.analyticsTrackerProvider.get();
        downloadDialog.analyticsHelper = (PreferenceStore) singletonComponentImpl.preferenceStoreProvider.get();
        downloadDialog.inAppHelper = (BillingManager) singletonComponentImpl.billingManagerProvider.get();
        downloadDialog.adsProvidersManager = (ProviderChooser) singletonComponentImpl.providerChooserProvider.get();
        downloadDialog.apiService = (ApiInterface) singletonComponentImpl.apiInterfaceProvider.get();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Returns a clone tied to a context wrapped for this fragment. The superclass inflater is
        // unchanged.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
