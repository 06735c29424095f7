package widget;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Entry point of the injected views (FavoriteButton), reached by casting the view component.
 */
@InstallIn(ViewComponent.class)
@GeneratedEntryPoint
public interface ViewEntryPoint {
}
