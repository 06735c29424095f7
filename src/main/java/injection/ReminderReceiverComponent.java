package injection;

import com.zenvivex.mirelia.infrastructure.player.reminders.ReminderPushAlarmReceiver;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The reminder receiver's injector. Hilt_ReminderPushAlarmReceiver casts the singleton component
 * (reached through BroadcastReceiverComponentManager) to it.
 */
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = ReminderPushAlarmReceiver.class)
@GeneratedEntryPoint
public interface ReminderReceiverComponent {
  void inject(ReminderPushAlarmReceiver receiver);
}
