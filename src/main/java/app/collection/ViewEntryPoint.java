package app.collection;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker entry point of the collection list views in the fragment component.
 */
@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface ViewEntryPoint {
}
