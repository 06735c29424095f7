package services;

import com.zenvivex.mirelia.infrastructure.fcm.MireliaFcmService;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The push-message service's injector. Hilt_MireliaFcmService casts its service component to it
 * and injects the service's fields.
 */
@InstallIn(ServiceComponent.class)
@OriginatingElement(topLevelClass = MireliaFcmService.class)
@GeneratedEntryPoint
public interface ServiceHandler {
  void inject(MireliaFcmService service);
}
