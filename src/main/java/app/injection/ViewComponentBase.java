package app.injection;

import widget.ViewEntryPoint;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * View component entry points, reached by casting this component. It serves views in an activity
 * and views in a fragment alike.
 */
public abstract class ViewComponentBase
    implements ViewEntryPoint, ViewComponent, ViewWithFragmentComponent, GeneratedComponent {
}
