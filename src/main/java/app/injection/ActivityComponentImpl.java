package app.injection;

import com.google.common.collect.ImmutableMap;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.LazyClassKeyMap;

import java.util.Map;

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

    // Rebuilt on every call; nothing here is cached.
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
        getViewModelKeys(), getViewModelComponentBuilder());
  }

  @Override
  public final Map<Class<?>, Boolean> getViewModelKeys() {
    // This key string also appears in ViewModelComponentImpl's map. Keep the two in step.
    return LazyClassKeyMap.of(ImmutableMap.of("search.BooksViewModel", Boolean.TRUE));
  }

  @Override
  public final ViewModelComponentBuilderImpl getViewModelComponentBuilder() {
    return new ViewModelComponentBuilderImpl(singletonComponent, activityRetained);
  }

  @Override
  public final ViewComponentBuilderImpl viewComponentBuilder() {
    return new ViewComponentBuilderImpl(singletonComponent);
  }

  @Override
  public final FragmentComponentBuilderImpl fragmentComponentBuilder() {
    // self is this, so every builder gets this same component.
    return new FragmentComponentBuilderImpl(singletonComponent, activityRetained, self);
  }
}
