/*
 * Adds its own Hilt context wrapper, fix flag and injected flag on top of BaseUserDialog, plus a
 * final injectFields that fills a TrialDialog. The wrapper is built from super.getContext(), and
 * the component comes from the inherited generatedComponent(). Each onAttach overload calls the
 * superclass first, then builds the wrapper, then injects. dialogInjected turns every later
 * injectFields call into a no-op.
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

public abstract class HiltUserApiFragmentG extends BaseUserDialog {

    /**
     * Set at declaration rather than in the constructor, but it starts false all the same. It is
     * updated when the wrapper is built.
     */
    public boolean dialogGetContextFixDisabled = false;

    /**
     * Built once from super.getContext() and kept. It is not cleared on detach.
     */
    public ContextWrapper dialogContextWrapper;

    /**
     * Guards injectFields. It is set before any provider runs.
     */
    public boolean dialogInjected;

    public HiltUserApiFragmentG() {
        dialogInjected = false;
    }

    /**
     * The body runs only while no wrapper exists, so the flag and the wrapper come from the same
     * base context.
     */
    public final void ensureDialogContextWrapper() {
        if (this.dialogContextWrapper == null) {
            this.dialogContextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.dialogGetContextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Context getContext() {
        // Example: before any attach, the flag is false and the base context is null, so this
        // returns null.
        if (super.getContext() == null && !this.dialogGetContextFixDisabled) {
            return null;
        }
        ensureDialogContextWrapper();
        return this.dialogContextWrapper;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = this.dialogContextWrapper;
        // Passes on first attach with no wrapper. A later attach to a different activity than the
        // wrapped one fails with this message.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureDialogContextWrapper();
        injectFields();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Returns a clone bound to a fragment-wrapped context. The inflater from the superclass is
        // unchanged.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    @Override
    public final void injectFields() {
        if (this.dialogInjected) {
            return;
        }
        // Marked before resolution, so a provider that throws is not retried.
        this.dialogInjected = true;
        // The component must implement TrialDialog_GeneratedInjector and be a
        // FragmentComponentImpl, and the instance must be a TrialDialog, or these casts throw.
        TrialDialog_GeneratedInjector trialDialog_GeneratedInjector = (TrialDialog_GeneratedInjector) generatedComponent();
        TrialDialog trialDialog = (TrialDialog) this;
        FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) trialDialog_GeneratedInjector;
        SingletonComponentImpl singletonComponentImpl = fragmentComponentImpl.singletonComponent;
        // Six fields from singleton providers: user, tracking, preference store, billing, provider
        // chooser and API interface.
        trialDialog.user = (User) singletonComponentImpl.userProvider.get();
        trialDialog.trackingUtils = (TrackingUtils) singletonComponentImpl.analyticsTrackerProvider.get();
        trialDialog.analyticsHelper = (PreferenceStore) singletonComponentImpl.preferenceStoreProvider.get();
        trialDialog.inAppHelper = (BillingManager) singletonComponentImpl.billingManagerProvider.get();
        trialDialog.adsProvidersManager = (ProviderChooser) singletonComponentImpl.providerChooserProvider.get();
        trialDialog.apiInterface = (ApiInterface) singletonComponentImpl.apiInterfaceProvider.get();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // This overload has no activity check. dialogInjected still holds injection to one run.
        ensureDialogContextWrapper();
        injectFields();
    }
}
