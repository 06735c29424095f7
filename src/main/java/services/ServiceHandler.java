package services;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker entry point of the push-message service in the service component.
 */
@InstallIn(ServiceComponent.class)
@GeneratedEntryPoint
public interface ServiceHandler {
}
