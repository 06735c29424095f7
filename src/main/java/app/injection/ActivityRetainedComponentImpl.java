/*
 * Component kept across activity re-creation. It builds activity component builders and holds one
 * retained lifecycle, created on first request and returned on each later call.
 */
package app.injection;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {

  public final SingletonComponentImpl singletonComponent;
  public final ActivityRetainedComponentImpl self = this;
  public final Provider lifecycleProvider;

  public ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;
    // DoubleCheck keeps the first lifecycle it makes, so every caller of
    // getActivityRetainedLifecycle on this component shares one.
    this.lifecycleProvider = DoubleCheck.provider(new RetainedLifecycleProvider());
  }

  @Override
  public final ActivityComponentBuilderImpl activityComponentBuilder() {
    return new ActivityComponentBuilderImpl(singletonComponent, self);
  }

  @Override
  public final ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return (ActivityRetainedLifecycle) lifecycleProvider.get();
  }

}
