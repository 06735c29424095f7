package app.ui.author;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Empty type that inject casts the component through before treating it as FragmentComponentImpl.
 */
@InstallIn
@OriginatingElement
@GeneratedEntryPoint
public interface FragmentEntryPoint {
}
