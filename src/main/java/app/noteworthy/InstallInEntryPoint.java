/*
 * Empty Hilt entry point installed in the fragment component for NoteworthyFragment; HiltFragment
 * casts its generated component to it before injecting.
 */
package app.noteworthy;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = NoteworthyFragment.class)
@GeneratedEntryPoint
public interface InstallInEntryPoint {
}
