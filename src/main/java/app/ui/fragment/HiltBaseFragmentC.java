/*
 * Gives a dialog fragment its own Hilt fragment component and fills its dependency fields when it
 * attaches. It builds one FragmentComponentManager per instance on first use, and it wraps the
 * host context and the layout inflater through that manager. On attach, ensureContextWrapper runs
 * first and injectFields second. injectFields reads providers from the fragment component and its
 * singleton parent and writes them into BaseUserDialog fields, and into extra fields when the
 * instance is a BookFragment. The cached wrapper, the fix flag and the injected flag are shared by
 * the context, attach and injection paths.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.zenvivex.mirelia.infrastructure.models.User;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

import app.billing.PreferenceStore;
import app.billing.BillingManager;
import app.billing.TrackingUtils;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

public abstract class HiltBaseFragmentC extends androidx.fragment.app.DialogFragment implements GeneratedComponentManagerHolder {

    /**
     * Created by the first generatedComponent call and never replaced. It is volatile so that
     * under double-checked locking, a thread that sees it non-null also sees a fully built
     * manager.
     */
    public volatile FragmentComponentManager componentManager;

    /**
     * Guards only the creation of componentManager. Reads after creation go through the volatile
     * field without taking the lock.
     */
    public final Object componentManagerLock;

    /**
     * Becomes true when injection starts and nothing here resets it, so injectFields does its work
     * at most once per instance.
     */
    public boolean injected;

    /**
     * Built from the first base context and then kept, even after detach. The onAttach(Activity)
     * check compares the new activity against it.
     */
    public ContextWrapper contextWrapper;

    /**
     * Starts false and is read from the base context when the wrapper is built. While it is false,
     * getContext returns null whenever the base context is null.
     */
    public boolean disableGetContextFix;

    public HiltBaseFragmentC() {
        componentManagerLock = new Object();
        injected = false;
        disableGetContextFix = false;
    }

    /**
     * The body runs only while no wrapper exists, so the wrapper and the flag are taken from the
     * same base context exactly once.
     */
    public final void ensureContextWrapper() {
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        // Double-checked locking. The unlocked test keeps later calls lock-free, and the locked
        // recheck stops two threads that both saw null from each building a manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        // No caching here. Each call asks the manager for its component.
        return componentManager.generatedComponent();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final FragmentComponentManager componentManager() {
        // Called only to force creation, so the field returned below is not null.
        generatedComponent();
        return this.componentManager;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Context getContext() {
        // A detached fragment reports no context, as a plain fragment does, instead of a stale
        // wrapper. Example: before the first attach, the flag is still false and the base context
        // is null, so this returns null.
        if (super.getContext() == null && !disableGetContextFix) {
            return null;
        }
        // Reached when attached or when the fix is disabled. Returns the cached wrapper, building
        // it on the first call.
        ensureContextWrapper();
        return contextWrapper;
    }

    @Override // androidx.fragment.app.DialogFragment
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The superclass factory is passed in as the delegate that the Hilt fragment factory falls
        // back on.
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper wrapper = contextWrapper;
        // Passes on first attach because no wrapper exists yet. On a later attach it fails with
        // this message if the cached wrapper belongs to a different activity.
        Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        // Builds the wrapper on first attach, so the check above has something to compare on the
        // next attach.
        ensureContextWrapper();
        injectFields();
    }

    @Override // androidx.fragment.app.DialogFragment
    public void onAttach(Context context) {
        super.onAttach(context);
        // This overload has no activity check. Because the injected flag is shared, injection
        // still runs only once, whichever overload comes first.
        ensureContextWrapper();
        injectFields();
    }

    @Override // androidx.fragment.app.DialogFragment
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // Returns a clone bound to a context wrapped for this fragment, so views inflated through
        // it see that context. The superclass inflater itself is unchanged.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }

    /**
     * Not final, so a subclass may replace it. Both onAttach overloads call it after the wrapper
     * exists.
     */
    public void injectFields() {
        if (injected) {
            return;
        }
        // The flag is set before any provider runs, so if a provider throws, a later attach does
        // not retry injection.
        injected = true;
        // This cast and the cast to FragmentComponentImpl below apply to the same component
        // object. Either fails with ClassCastException if the component is of another type.
        FragmentEntryPoint baseUserDialog_GeneratedInjector = (FragmentEntryPoint) generatedComponent();
        // The runtime instance must be a BaseUserDialog, or this cast throws.
        BaseUserDialog baseUserDialog = (BaseUserDialog) this;
        FragmentComponentImpl fragmentComponentImpl = (FragmentComponentImpl) baseUserDialog_GeneratedInjector;
        // All four providers used below belong to the singleton parent, reached through this link.
        SingletonComponentImpl singletonComponentImpl = fragmentComponentImpl.singletonComponent;
        baseUserDialog.user = (User) singletonComponentImpl.userProvider.get();
        baseUserDialog.trackingUtils = (TrackingUtils) singletonComponentImpl.analyticsTrackerProvider.get();
        baseUserDialog.analyticsHelper = (PreferenceStore) singletonComponentImpl.preferenceStoreProvider.get();
        baseUserDialog.inAppHelper = (BillingManager) singletonComponentImpl.billingManagerProvider.get();
        // The book page has no Hilt base of its own: its fields are filled here, after the
        // dialog's.
        if (this instanceof app.book.BookFragment) {
            injectBookFragment((app.book.BookFragment) this, fragmentComponentImpl, singletonComponentImpl);
        }
    }

    /**
     * Fills eleven fields of the book page. Ten come from singleton providers, and sessionHelper
     * comes from the fragment component passed alongside.
     */
    private static void injectBookFragment(app.book.BookFragment fragment, FragmentComponentImpl fragmentComponent,
            SingletonComponentImpl singletonComponent) {
        fragment.cacheHelper = (app.analytics.FirebaseEventSyncer) singletonComponent.firebaseAnalyticsHelperProvider.get();
        // The preference store provider is asked again here, apart from the analyticsHelper
        // assignment in injectFields.
        fragment.prefUtils = (PreferenceStore) singletonComponent.preferenceStoreProvider.get();
        fragment.helper = (app.billing.AppStartupManager) singletonComponent.appStartupManagerProvider.get();
        fragment.preferencesHelper = (com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper) singletonComponent.currentBookHelperProvider.get();
        fragment.adsManager = (app.ads.AdsController) singletonComponent.adsControllerProvider.get();
        fragment.configHelper = (app.billing.ConnectionState) singletonComponent.connectionStateProvider.get();
        fragment.purchaseDialogsHelper = (app.billing.PromoDialogManager) singletonComponent.promoDialogManagerProvider.get();
        fragment.router = (app.billing.Navigator) singletonComponent.navigatorProvider.get();
        fragment.networkHelper = (network.NetworkMonitor) singletonComponent.networkMonitorProvider.get();
        fragment.booksManager = (app.bookmark.ProgressSyncManager) singletonComponent.progressSyncManagerProvider.get();
        // The only value in this method taken from the fragment component rather than its
        // singleton parent.
        fragment.sessionHelper = (app.injection.BookListFactory) fragmentComponent.bookListFactoryProvider.get();
    }
}
