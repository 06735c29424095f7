/*
 * Hilt entry point installed in the fragment component for AuthorFragment, which
 * HiltBaseFragment.inject casts its generated component to.
 */
package app.ui.author;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = AuthorFragment.class)
@GeneratedEntryPoint
public interface FragmentEntryPoint {
}
