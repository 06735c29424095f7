/*
 * Hilt base for a media library Service. It creates its component manager once through
 * double-checked locking, and in onCreate it injects fields through the player entry point. A
 * subclass must call this onCreate, or injection never happens.
 */
package com.zenvivex.mirelia.infrastructure.player;

import androidx.annotation.CallSuper;
import androidx.media3.session.MediaLibraryService;

import app.playback.PlayerServiceEntryPoint;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_PlayerService extends MediaLibraryService implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  Hilt_PlayerService() {}

  /**
   * Returns the same lazily created manager as lazyComponentManager, typed more broadly.
   */
  public GeneratedComponentManager componentManager() {
    return lazyComponentManager();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return lazyComponentManager().generatedComponent();
  }

  @Override
  @CallSuper
  public void onCreate() {
    // Runs before the superclass's onCreate, so injected fields can be used by the time the
    // subclass's own code in onCreate continues.
    inject();
    super.onCreate();
  }

  protected void inject() {
    // The flag is set before the call, so each instance is injected at most once.
    if (!injected) {
      injected = true;
      ((PlayerServiceEntryPoint) generatedComponent()).inject((PlayerService) UnsafeCasts.unsafeCast(this));
    }
  }

  public final ServiceComponentManager lazyComponentManager() {
    // Double-checked locking on a volatile field: the lock is taken only while the manager is
    // still null.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
}
