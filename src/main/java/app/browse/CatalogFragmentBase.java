/*
 * Hilt base class for CatalogFragment. It lazily builds one FragmentComponentManager under a lock
 * and wraps the fragment's context and layout inflater in a Hilt context wrapper. On attach it
 * fills the subclass's router, view model factory and tracking fields from the fragment and
 * singleton components. Both onAttach overloads first ensure the wrapper exists and then inject,
 * and injection runs once per instance.
 */
package app.browse;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import app.billing.TrackingUtils;
import app.billing.Navigator;
import app.injection.ReviewListFactory;
import app.injection.FragmentComponentImpl;
import app.injection.SingletonComponentImpl;
import app.ui.callbacks.AnimatedContentFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;

public abstract class CatalogFragmentBase extends AnimatedContentFragment implements GeneratedComponentManagerHolder {
   public ContextWrapper contextWrapper;
   /**
    * Volatile so that a manager assigned inside the lock is seen fully constructed by threads that
    * read it without locking.
    */
   public volatile FragmentComponentManager componentManager;
   /**
    * Holds the flag from Hilt's getContext fix check, taken when the wrapper is built; while true,
    * getContext keeps returning the wrapper even after the host context is gone.
    */
   public boolean contextFixApplied = false;
   public final Object componentLock = new Object();
   /**
    * Guards injectFields so that repeated onAttach calls inject only once.
    */
   public boolean injected = false;

   @Override
   public final Object generatedComponent() {
      // Double-checked locking: the component manager is created only once.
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
      // Calling generatedComponent first forces the lazy creation, so the manager returned here is
      // never null.
      generatedComponent();
      return this.componentManager;
   }

   @Override
   public final Context getContext() {
      // Only a fragment without a host context and with the flag false gets null. If the flag is
      // true, the wrapper already exists, because ensureContextWrapper sets both together.
      if (super.getContext() == null && !this.contextFixApplied) {
         return null;
      } else {
         this.ensureContextWrapper();
         return this.contextWrapper;
      }
   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
   }

   public final void ensureContextWrapper() {
      // Built only on the first call, so later attaches keep the first wrapper; onAttach(Activity)
      // compares that wrapper's activity with the new one.
      if (this.contextWrapper == null) {
         Context context = super.getContext();
         this.contextWrapper = FragmentComponentManager.createContextWrapper(context, this);
         this.contextFixApplied = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   public final void injectFields() {
      if (!this.injected) {
         this.injected = true;
         CatalogFragmentEntryPoint entryPoint = (CatalogFragmentEntryPoint) this.generatedComponent();
         // The cast requires this instance to be a CatalogFragment; any other subclass fails here
         // with ClassCastException.
         CatalogFragment fragment = (CatalogFragment) this;
         FragmentComponentImpl component = (FragmentComponentImpl) entryPoint;
         SingletonComponentImpl singletonComponent = component.singletonComponent;
         fragment.router = (Navigator) singletonComponent.navigatorProvider.get();
         fragment.viewModelFactory = (ReviewListFactory) component.reviewListFactoryProvider.get();
         fragment.trackingUtils = (TrackingUtils) singletonComponent.analyticsTrackerProvider.get();
      }

   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      this.ensureContextWrapper();
      this.injectFields();
   }

   @Override
   public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater inflater = super.onGetLayoutInflater(bundle);
      // Cloning the inflater over a wrapped context gives views inflated by this fragment the
      // fragment-level context instead of the activity's.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper contextWrapper = this.contextWrapper;
      // A wrapper left from an earlier attach must belong to the same activity, or the state check
      // fails with this message.
      Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.ensureContextWrapper();
      this.injectFields();
   }
}
