package app.injection;

import com.zenvivex.mirelia.MireliaApplication;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The application's injector. Hilt_MireliaApplication casts the singleton component to it and
 * injects the application's fields.
 */
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = MireliaApplication.class)
@GeneratedEntryPoint
public interface ApplicationEntryPoint {
  void inject(MireliaApplication application);
}
