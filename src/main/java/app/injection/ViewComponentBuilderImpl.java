package app.injection;

import android.view.View;

import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.internal.Preconditions;

/**
 * Builds the view component, for views in an activity and for views in a fragment. The view must
 * be set first.
 */
public final class ViewComponentBuilderImpl
    implements ViewComponentBuilder, ViewWithFragmentComponentBuilder {

  public final SingletonComponentImpl singletonComponent;
  public View view;

  public ViewComponentBuilderImpl(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
  }

  @Override
  public ViewComponentBuilderImpl view(View view) {
    this.view = Preconditions.checkNotNull(view);
    return this;
  }

  @Override
  public ViewComponentImpl build() {
    Preconditions.checkBuilderRequirement(view, View.class);
    return new ViewComponentImpl(singletonComponent);
  }
}
