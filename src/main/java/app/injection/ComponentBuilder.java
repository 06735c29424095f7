package app.injection;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;

/**
 * Acts as both the retained builder and the view builder. Both constructors store only the
 * singleton component.
 */
public final class ComponentBuilder
    implements ActivityRetainedComponentBuilder, ViewComponentBuilder {

  public final SingletonComponentImpl singletonComponent;

  public ComponentBuilder(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
  }

  public ComponentBuilder(
      SingletonComponentImpl singletonComponent,
      ActivityRetainedComponentImpl activityRetained,
      ActivityComponentImpl activityComponent) {
    this.singletonComponent = singletonComponent;
  }
}
