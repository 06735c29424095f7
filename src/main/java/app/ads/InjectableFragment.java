/*
 * Dialog fragment base that wires Hilt dependency injection by hand. A FragmentComponentManager is
 * created lazily under a lock. A context wrapper built from it replaces the fragment's context and
 * layout inflater. On attach, the billing manager, user and promo dialog manager are copied from
 * the singleton component's providers into the fragment. The fragment must be a
 * RewardedVideoDialog, because inject casts this to that type. Both onAttach overloads build the
 * wrapper before injecting, so getContext returns the wrapper once attached.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.billing.BillingManager;
import app.billing.PromoDialogManager;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

import com.zenvivex.mirelia.infrastructure.models.User;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

public abstract class InjectableFragment extends DialogFragment implements GeneratedComponentManagerHolder {
    /**
     * Volatile so that a thread seeing it non-null in the unlocked check also sees the fully built
     * manager.
     */
    public volatile FragmentComponentManager componentManager;

    public final Object lock = new Object();

    public boolean injected = false;

    public boolean injectedFlag = false;

    public final Object generatedComponent() {
        // The field is checked once without the lock and again inside it, so concurrent first
        // calls build only one manager.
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
        // Called only for its side effect of creating the manager if it is absent.
        generatedComponent();
        return this.componentManager;
    }

    public final Context getContext() {
        // With no host context this returns null, unless the get-context fix was found disabled
        // when the wrapper was built; in that case the earlier wrapper is still returned.
        if (super.getContext() == null && !injected) {
            return null;
        }
        ensureContextWrapper();
        return contextWrapper;
    }

    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            // Built once per fragment instance; later calls keep the first wrapper.
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            injected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    public ContextWrapper contextWrapper;

    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        inject();
    }

    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater layoutInflater = super.onGetLayoutInflater(bundle);
        // Inflaters get a clone bound to a component context wrapper, so inflated views see the
        // wrapped context.
        return layoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(layoutInflater, this));
    }

    public final void inject() {
        // The flag makes injection run once, even though both onAttach overloads call it.
        if (!injectedFlag) {
            injectedFlag = true;
            PlayerEntryPoint entry = (PlayerEntryPoint) generatedComponent();
            RewardedVideoDialog player = (RewardedVideoDialog) this;
            // Dependencies are read from the singleton component reached through the fragment
            // component.
            SingletonComponentImpl component = ((FragmentComponentImpl) entry).singletonComponent;
            player.inAppHelper = (BillingManager) component.billingManagerProvider.get();
            player.user = (User) component.userProvider.get();
            player.helper = (PromoDialogManager) component.promoDialogManagerProvider.get();
        }
    }

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails if the fragment is attached again to a different activity than the one its
        // existing wrapper was built on.
        Preconditions.checkState(
                contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should" + " not be retained.");
        ensureContextWrapper();
        inject();
    }
}
