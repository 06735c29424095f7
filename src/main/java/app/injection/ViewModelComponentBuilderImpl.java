/*
 * Collects a saved state handle and a view model lifecycle, checks both on build, and makes a
 * ViewModelComponentImpl. Its provider is a new RepositoryProvider over the singleton component.
 * Both setters must be called before build, and each rejects null at once.
 */
package app.injection;

import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.internal.Preconditions;

/**
 * Builds the view model component. The saved state handle and the view model lifecycle must both
 * be set first; the component's view model providers are made on the singleton component.
 */
public final class ViewModelComponentBuilderImpl implements ViewModelComponentBuilder {

  public final SingletonComponentImpl singletonComponent;
  public final ActivityRetainedComponentImpl activityRetained;
  public SavedStateHandle savedStateHandle;
  public ViewModelLifecycle viewModelLifecycle;

  public ViewModelComponentBuilderImpl(
      SingletonComponentImpl singletonComponent, ActivityRetainedComponentImpl activityRetained) {
    this.singletonComponent = singletonComponent;
    this.activityRetained = activityRetained;
  }

  @Override
  public ViewModelComponentBuilderImpl savedStateHandle(SavedStateHandle handle) {
    this.savedStateHandle = Preconditions.checkNotNull(handle);
    return this;
  }

  @Override
  public ViewModelComponentBuilderImpl viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
    this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
    return this;
  }

  @Override
  public ViewModelComponent build() {
    // The two checks run in this order, so when both values are missing the failure names
    // SavedStateHandle.
    Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
    Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
    ViewModelComponentImpl component = new ViewModelComponentImpl();
    // The provider is assigned after construction. Each build makes its own RepositoryProvider, so
    // no two view model components share one.
    component.provider = new RepositoryProvider(singletonComponent);
    return component;
  }
}
