package app.download;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker entry point. BaseDownloadService casts its component to this type before reaching the
 * singleton providers.
 */
@InstallIn
@GeneratedEntryPoint
@OriginatingElement
public interface ServiceEntryPoint {
}
