package app.chapters;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker entry point. BaseScreenFragment casts its component to this type before injecting.
 */
@InstallIn
@GeneratedEntryPoint
@OriginatingElement
public interface ViewModelEntryPoint {
}
