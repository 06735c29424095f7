/*
 * Builds the component that lives across activity re-creation. A SavedStateHandleHolder must be
 * set before build. build checks the holder, then returns a new ActivityRetainedComponentImpl over
 * the stored singleton component; the holder is not passed on.
 */
package app.injection;

import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.internal.Preconditions;

/**
 * The retained builder (views are built by ViewComponentBuilderImpl). Both constructors store only
 * the singleton component.
 */
public final class ComponentBuilder
    implements ActivityRetainedComponentBuilder {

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

  public SavedStateHandleHolder savedStateHandleHolder;

  @Override
  public ComponentBuilder savedStateHandleHolder(SavedStateHandleHolder savedStateHandleHolder) {
    // A null holder fails here; a holder never set fails in build with IllegalStateException.
    this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
    return this;
  }

  @Override
  public ActivityRetainedComponent build() {
    Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
    // Each build returns a separate retained component with its own lifecycle provider.
    return new ActivityRetainedComponentImpl(singletonComponent);
  }
}
