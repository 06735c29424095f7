package widget;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker entry point of injected views in the view component.
 */
@InstallIn(ViewComponent.class)
@GeneratedEntryPoint
public interface ViewEntryPoint {
}
