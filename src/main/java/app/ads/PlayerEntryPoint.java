/*
 * Hilt entry point installed in the fragment component for RewardedVideoDialog; InjectableFragment
 * casts its generated component to this type.
 */
package app.ads;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
   topLevelClass = RewardedVideoDialog.class
)
@GeneratedEntryPoint
@InstallIn({FragmentComponent.class})
public interface PlayerEntryPoint {
}
