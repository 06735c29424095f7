package app.chapters;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker entry point. BaseFragment casts its component to this type before injecting.
 */
@InstallIn
@GeneratedEntryPoint
@OriginatingElement
public interface FragmentEntryPoint {
}
