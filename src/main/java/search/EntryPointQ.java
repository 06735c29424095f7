/*
 * Declares an empty Hilt entry point in the fragment component for SearchFragment;
 * HiltFragmentBaseAlt.inject casts its generated component to this type first.
 */
package search;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass=SearchFragment.class)
@GeneratedEntryPoint
public abstract interface EntryPointQ {}
