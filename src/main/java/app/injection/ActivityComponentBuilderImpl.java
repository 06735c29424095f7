/*
 * Holds the singleton and retained components. activity() records the activity, and build()
 * creates an ActivityComponentImpl from the two parent components.
 */
package app.injection;

import android.app.Activity;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

/**
 * Builds the activity component under a retained component. The activity must be set first.
 */
public final class ActivityComponentBuilderImpl implements ActivityComponentBuilder {

  public final SingletonComponentImpl singletonComponent;
  public final ActivityRetainedComponentImpl activityRetained;
  public Activity activity;

  public ActivityComponentBuilderImpl(
      SingletonComponentImpl singletonComponent, ActivityRetainedComponentImpl activityRetained) {
    this.singletonComponent = singletonComponent;
    this.activityRetained = activityRetained;
  }

  @Override
  public ActivityComponentBuilderImpl activity(Activity activity) {
    // Null is rejected at once with NullPointerException.
    this.activity = Preconditions.checkNotNull(activity);
    return this;
  }

  @Override
  public ActivityComponent build() {
    // Calling build before activity() throws IllegalStateException naming Activity.
    Preconditions.checkBuilderRequirement(activity, Activity.class);
    return new ActivityComponentImpl(singletonComponent, activityRetained);
  }
}
