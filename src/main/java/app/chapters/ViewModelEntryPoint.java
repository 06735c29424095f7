/*
 * Marker interface that Hilt installs in the fragment component; BaseScreenFragment.injectMembers
 * casts that component to this type.
 */
package app.chapters;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = PlayerFragment.class)
public interface ViewModelEntryPoint {
}
