/*
 * Hilt base for a download Service. It builds its component manager lazily on first use and
 * injects the subclass's fields through the generated component in onCreate, before the
 * superclass's onCreate runs.
 */
package com.zenvivex.mirelia.infrastructure.downloads;

import android.app.Service;

import app.download.ServiceEntryPoint;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DownloadManager extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile so the double-checked lock in lazyComponentManager publishes a fully built manager to
   * other threads.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before the inject call, so a second inject does nothing, even if the first threw.
   */
  private boolean injected = false;

  Hilt_DownloadManager() {}

  public final ServiceComponentManager lazyComponentManager() {
    // The first check skips the lock once the manager exists. The second check, made under the
    // lock, stops two threads from both creating one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    return lazyComponentManager();
  }

  @Override
  public final Object generatedComponent() {
    return lazyComponentManager().generatedComponent();
  }

  /**
   * Injects the component dependencies for this {@link Service}.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((ServiceEntryPoint) generatedComponent()).inject((DownloadManager) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injection comes first, so fields are already set when control returns to the subclass's
    // onCreate.
    inject();
    super.onCreate();
  }
}
