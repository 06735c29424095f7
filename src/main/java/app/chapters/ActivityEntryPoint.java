package app.chapters;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker entry point with no members, tied to Hilt through its annotations.
 */
@InstallIn
@GeneratedEntryPoint
@OriginatingElement
public interface ActivityEntryPoint {
}
