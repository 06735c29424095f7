package com.zenvivex.mirelia.infrastructure.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of FreeTimePushAlarmReceiver: the first broadcast injects the receiver's fields from
 * the application's component.
 */
public abstract class BaseReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object componentManagerLock = new Object();

  protected void inject(Context context) {
    if (!injected) {
      synchronized (componentManagerLock) {
        if (!injected) {
          ((FreeTimePushAlarmReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context))
              .inject((FreeTimePushAlarmReceiver) UnsafeCasts.unsafeCast(this));
          injected = true;
        }
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }
}
