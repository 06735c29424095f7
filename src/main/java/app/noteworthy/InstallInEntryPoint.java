package app.noteworthy;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Empty marker type; inject casts the fragment component to it.
 */
@InstallIn
@OriginatingElement
@GeneratedEntryPoint
public interface InstallInEntryPoint {
}
