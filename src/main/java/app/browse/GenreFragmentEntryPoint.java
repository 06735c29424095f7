/*
 * Empty entry point in FragmentComponent; GenreFragmentBase casts its generated component to this
 * type before filling fields.
 */
package app.browse;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = GenreFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public abstract interface GenreFragmentEntryPoint {
}
