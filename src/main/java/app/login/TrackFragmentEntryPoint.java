/*
 * Hilt entry point installed in the fragment component for ProductListFragment; HiltFragment casts
 * its component to this type before injecting fields.
 */
package app.login;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({FragmentComponent.class})
@OriginatingElement(
   topLevelClass = ProductListFragment.class
)
@GeneratedEntryPoint
public interface TrackFragmentEntryPoint {
}
