package com.zenvivex.mirelia.infrastructure.ads;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * FreeTimePushAlarmReceiver's injector. BaseReceiver casts the application's component to it.
 */
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = FreeTimePushAlarmReceiver.class)
@GeneratedEntryPoint
public interface FreeTimePushAlarmReceiver_GeneratedInjector {
  void inject(FreeTimePushAlarmReceiver receiver);
}
