package app.injection;

import com.zenvivex.mirelia.MireliaApplication;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Empty marker interface. HiltApplicationBase casts the singleton component to it before
 * injecting.
 */
@InstallIn(SingletonComponent.class)
@OriginatingElement(topLevelClass = MireliaApplication.class)
@GeneratedEntryPoint
public interface ApplicationEntryPoint {
}
