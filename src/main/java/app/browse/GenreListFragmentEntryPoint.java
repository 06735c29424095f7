/*
 * Empty entry point in FragmentComponent; GenreListFragmentBase casts its generated component to
 * this type during injection.
 */
package app.browse;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = GenreListFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public abstract interface GenreListFragmentEntryPoint {
}
