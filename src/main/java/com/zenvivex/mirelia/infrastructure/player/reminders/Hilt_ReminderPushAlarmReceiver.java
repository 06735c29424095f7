/*
 * Hilt base for a BroadcastReceiver. It has no component manager of its own: on each onReceive it
 * injects the subclass through the component that BroadcastReceiverComponentManager derives from
 * the given context, and does so once per receiver instance.
 */
package com.zenvivex.mirelia.infrastructure.player.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.OnReceiveBytecodeInjectionMarker;
import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import injection.ReminderReceiverComponent;

@OnReceiveBytecodeInjectionMarker
public abstract class Hilt_ReminderPushAlarmReceiver extends BroadcastReceiver {
  /**
   * Volatile so the unlocked first check sees a true written by another thread.
   */
  private volatile boolean injected = false;

  private final Object componentManagerLock = new Object();

  protected void inject(Context context) {
    if (!injected) {
      synchronized (componentManagerLock) {
        if (!injected) {
          ((ReminderReceiverComponent) BroadcastReceiverComponentManager.generatedComponent(context)).inject(
              (ReminderPushAlarmReceiver) UnsafeCasts.unsafeCast(this));
          // Set only after inject returns, so an inject that throws is tried again on the next
          // onReceive.
          injected = true;
        }
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only injects, so a subclass must call this before using its fields.
    inject(context);
  }
}
