/*
 * Hilt entry point tied to RecommendationsFragment. HomeFragment casts its generated component to
 * this type before injecting.
 */
package app.mybooks;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = RecommendationsFragment.class
)
@InstallIn({})
@GeneratedEntryPoint
public interface DetailFragmentEntryPoint {
}
