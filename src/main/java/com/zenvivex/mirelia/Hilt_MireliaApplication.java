package com.zenvivex.mirelia;

import androidx.annotation.CallSuper;
import androidx.multidex.MultiDexApplication;

import app.injection.ApplicationComponentBuilder;
import app.injection.ApplicationEntryPoint;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class for MireliaApplication. It owns the one application component and injects the app
 * into it.
 */
public abstract class Hilt_MireliaApplication extends MultiDexApplication implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return new ApplicationComponentBuilder(0)
              .applicationContextModule(new ApplicationContextModule(Hilt_MireliaApplication.this))
              .build();
        }
      });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  private boolean injected = false;
  /**
   * Injection runs at most once. The flag makes any later call do nothing, so fields are never
   * injected twice.
   */
  protected void hiltInternalInject(){
    if (!injected) {
      injected = true;
      ApplicationEntryPoint component = ((ApplicationEntryPoint) generatedComponent());
      // The component injects a MireliaApplication, so this instance must be one.
      component.inject(UnsafeCasts.<MireliaApplication>unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so fields are already set by the time
    // MireliaApplication's own onCreate body runs.
    hiltInternalInject();
    super.onCreate();
  }
}
