package app.injection;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * View component entry points, reached by casting this component. It serves views in an activity
 * and views in a fragment alike; the one injected view is FavoriteButton (widget.ViewEntryPoint, on
 * ViewComponentImpl).
 */
public abstract class ViewComponentBase
    implements ViewComponent, ViewWithFragmentComponent, GeneratedComponent {
}
