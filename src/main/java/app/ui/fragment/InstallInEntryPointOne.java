package app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Declares no methods; only its Hilt annotations carry meaning.
 */
@InstallIn
@OriginatingElement
@GeneratedEntryPoint
public interface InstallInEntryPointOne {
}
