/*
 * Base fragment for TutorialAdsFragment that lazily builds a Hilt fragment component and, on
 * attach, sets only the trackingUtils field from the singleton analytics tracker provider. It
 * follows the same pattern as the other base fragments: a manager created once under a lock, one
 * context wrapper kept for the fragment's life, and an injected flag that makes repeat attaches
 * harmless.
 */
package app.login;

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

import app.billing.TrackingUtils;

import app.ui.callbacks.AnimatedFragment2;

import app.injection.FragmentComponentImpl;

public abstract class HiltRepoFragment extends AnimatedFragment2 implements GeneratedComponentManagerHolder {
   public volatile FragmentComponentManager componentManager;
   public final Object componentLock = new Object();
   public boolean contextFixed = false;
   public boolean injected = false;
   public ContextWrapper contextWrapper;

   @Override
   public final Object generatedComponent() {
      // Double-checked locking: the outer test avoids the lock on later calls, and the inner test
      // keeps two racing threads from creating two managers.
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
      // The result is null only when the host context is gone and the flag set in initContext is
      // false.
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
         // Taken from the first host context seen; later attaches never re-read it, because the
         // wrapper is already set.
         this.contextFixed = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   public final void injectFields() {
      if (!this.injected) {
         // Set first, so a second onAttach, or a provider that calls back in, does not inject
         // again.
         this.injected = true;
         // The component is cast both to this entry point and to FragmentComponentImpl, and the
         // next line casts this to TutorialAdsFragment, so any other subclass fails there.
         RepoFragmentEntryPoint entryPoint = (RepoFragmentEntryPoint)this.generatedComponent();
         ((TutorialAdsFragment)this).trackingUtils = (TrackingUtils)((FragmentComponentImpl)entryPoint).singletonComponent.analyticsTrackerProvider.get();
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
      // Inflated views get a context that wraps this fragment, letting them reach its component.
      return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper wrapper = this.contextWrapper;
      // The existing wrapper must belong to the same activity; a mismatch fails the check instead
      // of silently keeping a wrapper from the earlier host.
      Preconditions.checkState(wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.initContext();
      this.injectFields();
   }
}
