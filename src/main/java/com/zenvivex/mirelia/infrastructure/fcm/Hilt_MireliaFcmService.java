/*
 * Supplies the messaging service with its dependency component and field injection;
 * componentManager, generatedComponent and inject share one lazily created
 * ServiceComponentManager.
 */
package com.zenvivex.mirelia.infrastructure.fcm;

import androidx.annotation.CallSuper;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import services.ServiceHandler;

/**
 * Base class for MireliaFcmService. It builds the service component lazily and injects the
 * service's fields once, before the messaging service's own onCreate work.
 */
public abstract class Hilt_MireliaFcmService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_MireliaFcmService() {}

  @Override
  public GeneratedComponentManager componentManager() {
    // Double-checked locking: the volatile field makes the unlocked read see a fully built
    // manager, and the second null check under the lock stops two threads from each creating one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  @CallSuper
  public void onCreate() {
    inject();
    super.onCreate();
  }

  protected void inject() {
    // The flag makes any call after the first do nothing, so fields are injected at most once.
    if (!injected) {
      injected = true;
      ((ServiceHandler) generatedComponent()).inject((MireliaFcmService) UnsafeCasts.unsafeCast(this));
    }
  }
}
