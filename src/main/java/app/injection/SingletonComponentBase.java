package app.injection;

import com.zenvivex.mirelia.infrastructure.ads.FreeTimePushAlarmReceiver_GeneratedInjector;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Application entry points, including those Hilt uses for retained and service builders and the
 * fragment context flag, and the injector of the receiver that the application component serves.
 */
public abstract class SingletonComponentBase
    implements ApplicationEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        ServiceComponentManager.ServiceComponentBuilderEntryPoint,
        FreeTimePushAlarmReceiver_GeneratedInjector, SingletonComponent, GeneratedComponent {
}
