package authorbooks;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker entry point of the author's books screen in the fragment component.
 */
@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
public interface AuthorBooksEntryPoint {
}
