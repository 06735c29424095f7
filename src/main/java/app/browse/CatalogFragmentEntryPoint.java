/*
 * Empty entry point installed in FragmentComponent; CatalogFragmentBase casts its generated
 * component to this type before injecting.
 */
package app.browse;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = CatalogFragment.class
)
@GeneratedEntryPoint
@InstallIn(FragmentComponent.class)
public abstract interface CatalogFragmentEntryPoint {
}
