package app.injection;

import widget.ViewEntryPoint;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * View component entry points, reached by casting this component.
 */
public abstract class ViewComponentBase
    implements ViewEntryPoint, ViewComponent, GeneratedComponent {
}
