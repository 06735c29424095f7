package app.injection;

import builders.ActivityRetainedScope;

import com.google.android.gms.internal.ads.g72;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.internal.LazyClassKeyMap;

public final class ActivityComponentImpl extends ActivityComponentBase {

  public final SingletonComponentImpl singletonComponent;
  public final ActivityRetainedComponentImpl activityRetained;
  public final ActivityComponentImpl self = this;

  public ActivityComponentImpl(
      SingletonComponentImpl singletonComponent, ActivityRetainedComponentImpl activityRetained) {
    this.singletonComponent = singletonComponent;
    this.activityRetained = activityRetained;
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {

    // This key string also appears in ViewModelComponentImpl's map. Keep the two in step.
    com.google.common.collect.u_2 keys =
        com.google.common.collect.u_2.k(1, new Object[] {"z6.t", Boolean.TRUE}, null);
    // Rebuilt on every call; nothing here is cached.
    LazyClassKeyMap keyMap = new LazyClassKeyMap<>(keys);
    g72 map = new g72(singletonComponent, activityRetained);
    return new DefaultViewModelFactories.InternalFactoryFactory(
        keyMap, map);
  }

  @Override
  public final ComponentBuilder viewComponentBuilder() {
    // self is this, so every builder gets this same component.
    return new ComponentBuilder(singletonComponent, activityRetained, self);
  }

  @Override
  public final ActivityRetainedScope fragmentComponentBuilder() {
    return new ActivityRetainedScope(singletonComponent, activityRetained, self, 4);
  }
}
