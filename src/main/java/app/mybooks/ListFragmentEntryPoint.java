/*
 * Hilt entry point for ProductListFragment. BaseHiltFragment casts its component to this before
 * filling fields.
 */
package app.mybooks;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = ProductListFragment.class
)
@InstallIn({})
@GeneratedEntryPoint
public interface ListFragmentEntryPoint {
}
