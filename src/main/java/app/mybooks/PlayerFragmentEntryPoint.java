/*
 * Hilt entry point for RemoteBooksFragment. BaseHiltPagerFragment casts its generated component to
 * it before injecting fields.
 */
package app.mybooks;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
        topLevelClass = RemoteBooksFragment.class
)
@InstallIn({})
@GeneratedEntryPoint
public interface PlayerFragmentEntryPoint {
}
