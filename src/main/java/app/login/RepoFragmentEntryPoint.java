/*
 * Hilt entry point installed in the fragment component for TutorialAdsFragment; HiltRepoFragment
 * casts its component to this type before injecting.
 */
package app.login;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn({FragmentComponent.class})
@OriginatingElement(
   topLevelClass = TutorialAdsFragment.class
)
@GeneratedEntryPoint
public interface RepoFragmentEntryPoint {
}
