/*
 * Hilt entry point for FavoritesFragment. BaseHiltListFragment casts its generated component to it
 * before filling fields.
 */
package app.mybooks;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = FavoritesFragment.class
)
@InstallIn({})
@GeneratedEntryPoint
public interface SettingsFragmentEntryPoint {
}
