/*
 * Base fragment for LoginCodeFragment that creates a Hilt fragment component lazily and, on
 * attach, injects an API interface and an analytics tracker from the singleton component.
 * initContext wraps the host context once and injectFields fills the subclass fields once; both
 * run from either onAttach overload. getContext, the layout inflater and the view model factory
 * all refer back to the same component.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import com.zenvivex.mirelia.infrastructure.api.ApiInterface;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

import app.billing.TrackingUtils;

import app.ui.callbacks.AnimatedFragment2;

import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;

public abstract class HiltPlainFragment extends AnimatedFragment2 implements GeneratedComponentManagerHolder {
   /**
    * Read outside the lock in generatedComponent, so it must be volatile for the double-checked
    * locking to publish a complete manager.
    */
   public volatile FragmentComponentManager componentManager;
   public final Object componentLock = new Object();
   public boolean contextFixed = false;
   public boolean injected = false;
   public ContextWrapper contextWrapper;

   @Override
   public final Object generatedComponent() {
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
      generatedComponent();
      return this.componentManager;
   }

   @Override
   public final Context getContext() {
      // Returns null while detached unless the flag read in initContext is true; in that case the
      // first wrapper is returned even after detach.
      if (super.getContext() == null && !this.contextFixed) {
         return null;
      } else {
         this.initContext();
         return this.contextWrapper;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // Wraps the default factory so view models requested by this fragment can be built from its
      // component, with the default factory passed along.
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   public final void initContext() {
      // The wrapper is created only once; later calls, including the one from the second onAttach
      // overload, keep the first wrapper.
      if (this.contextWrapper == null) {
         Context context = super.getContext();
         this.contextWrapper = FragmentComponentManager.createContextWrapper(context, this);
         this.contextFixed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   public final void injectFields() {
      if (!this.injected) {
         // Marked before the provider calls, so a repeat onAttach skips injection.
         this.injected = true;
         ApiFragmentEntryPoint entryPoint = (ApiFragmentEntryPoint)this.generatedComponent();
         // Only LoginCodeFragment may extend this class; for any other subclass the cast fails.
         LoginCodeFragment fragment = (LoginCodeFragment)this;
         SingletonComponentImpl singletonComponent = ((FragmentComponentImpl)entryPoint).singletonComponent;
         fragment.apiInterface = (ApiInterface)singletonComponent.apiInterfaceProvider.get();
         fragment.analyticsTracker = (TrackingUtils)singletonComponent.analyticsTrackerProvider.get();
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
      // Each inflater handed out is a clone whose context wraps this fragment, so inflated views
      // can look up its component.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper wrapper = this.contextWrapper;
      // Fails when the fragment is attached to an activity other than the one the existing wrapper
      // was built on, because that wrapper would not be rebuilt.
      Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContext();
      this.injectFields();
   }
}
