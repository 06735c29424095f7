/*
 * Base fragment for ProfileFragment that lazily creates a Hilt fragment component and, on attach,
 * copies nine singleton-scoped objects into the subclass: the user, tracker, billing, API,
 * connection state, preferences, subscription repository, navigator and ad provider chooser. All
 * nine come from the singleton component reached through FragmentComponentImpl, and none from
 * fragment scope. initContext and injectFields run from both onAttach overloads and are guarded so
 * that each takes effect once. getContext, the inflater and the view model factory hand out
 * objects tied to the same component.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.zenvivex.mirelia.infrastructure.api.ApiInterface;
import com.zenvivex.mirelia.infrastructure.models.User;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

import app.billing.TrackingUtils;
import app.billing.BillingManager;
import app.billing.ConnectionState;
import app.billing.Navigator;
import app.billing.PreferenceStore;
import app.billing.SubscriptionRepository;

import app.ui.callbacks.AnimatedFragment2;

import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

import app.ads.ProviderChooser;

public abstract class HiltUserFragment extends AnimatedFragment2 implements GeneratedComponentManagerHolder {
   /**
    * Volatile because generatedComponent reads it without the lock on the fast path.
    */
   public volatile FragmentComponentManager componentManager;
   public final Object componentLock = new Object();
   public boolean contextFixed = false;
   public boolean injected = false;
   public ContextWrapper contextWrapper;

   @Override
   public final Object generatedComponent() {
      // Only the first caller to get past both null checks creates the manager; everyone else
      // reuses it.
      if (this.componentManager == null) {
         Object lock = this.componentLock;
         synchronized (lock) {
            if (this.componentManager == null) {
               this.componentManager = new FragmentComponentManager(this);
            }
         }
      }
      return this.componentManager.generatedComponent();
   }

   @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
   public final FragmentComponentManager componentManager() {
      // Forces creation first, so the manager returned here is the same one backing
      // generatedComponent.
      generatedComponent();
      return this.componentManager;
   }

   @Override
   public final Context getContext() {
      // Returns null when detached, unless the flag set in initContext asks to keep returning the
      // first wrapper.
      if (super.getContext() == null && !this.contextFixed) {
         return null;
      } else {
         this.initContext();
         return this.contextWrapper;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   public final void initContext() {
      if (this.contextWrapper == null) {
         Context context = super.getContext();
         this.contextWrapper = FragmentComponentManager.createContextWrapper(context, this);
         // Uses the same host context as the wrapper above it and is read only on the first call.
         this.contextFixed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   public final void injectFields() {
      if (!this.injected) {
         // Marked before any provider is called, so both onAttach overloads together inject once.
         this.injected = true;
         UserFragmentEntryPoint entryPoint = (UserFragmentEntryPoint)this.generatedComponent();
         // Only ProfileFragment may extend this class; any other subclass fails on this cast.
         ProfileFragment fragment = (ProfileFragment)this;
         SingletonComponentImpl singletonComponent = ((FragmentComponentImpl)entryPoint).singletonComponent;
         fragment.user = (User)singletonComponent.userProvider.get();
         fragment.trackingUtils = (TrackingUtils)singletonComponent.analyticsTrackerProvider.get();
         fragment.inAppHelper = (BillingManager)singletonComponent.billingManagerProvider.get();
         fragment.apiInterface = (ApiInterface)singletonComponent.apiInterfaceProvider.get();
         fragment.configHelper = (ConnectionState)singletonComponent.connectionStateProvider.get();
         fragment.prefUtils = (PreferenceStore)singletonComponent.preferenceStoreProvider.get();
         fragment.promoManager = (SubscriptionRepository)singletonComponent.subscriptionRepositoryProvider.get();
         fragment.router = (Navigator)singletonComponent.navigatorProvider.get();
         fragment.adsProvidersManager = (ProviderChooser)singletonComponent.providerChooserProvider.get();
      }

   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      this.initContext();
      this.injectFields();
   }

   @Override
   public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater inflater = super.onGetLayoutInflater(bundle);
      // Returns a clone whose context wraps this fragment, so inflated views can reach its
      // component.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper wrapper = this.contextWrapper;
      // A second attach to a different activity fails here, because the wrapper built on the first
      // attach is never replaced; the same activity passes and the calls below become no-ops.
      Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContext();
      this.injectFields();
   }
}
