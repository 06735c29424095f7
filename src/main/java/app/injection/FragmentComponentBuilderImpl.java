/*
 * Collects the fragment for a new fragment component and, on build, creates one over the given
 * singleton, retained and activity components with a fresh LifecycleModule. The fragment is then
 * handed to it. fragment must be called before build.
 */
package app.injection;

import androidx.fragment.app.Fragment;

import app.network.LifecycleModule;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

/**
 * Builds the fragment component under an activity component. The fragment must be set first.
 */
public final class FragmentComponentBuilderImpl implements FragmentComponentBuilder {

  public final SingletonComponentImpl singletonComponent;
  public final ActivityRetainedComponentImpl activityRetained;
  public final ActivityComponentImpl activityComponent;
  /**
   * Null until fragment is called, and build refuses to run while it is.
   */
  public Fragment fragment;

  public FragmentComponentBuilderImpl(
      SingletonComponentImpl singletonComponent,
      ActivityRetainedComponentImpl activityRetained,
      ActivityComponentImpl activityComponent) {
    this.singletonComponent = singletonComponent;
    this.activityRetained = activityRetained;
    this.activityComponent = activityComponent;
  }

  @Override
  public FragmentComponentBuilderImpl fragment(Fragment fragment) {
    this.fragment = Preconditions.checkNotNull(fragment);
    return this;
  }

  @Override
  public FragmentComponent build() {
    // Fails here, naming Fragment, when fragment was never called.
    Preconditions.checkBuilderRequirement(fragment, Fragment.class);
    FragmentComponentImpl component = new FragmentComponentImpl(
        singletonComponent, activityRetained, activityComponent, new LifecycleModule());
    // The fragment is set after construction, and fragment-scoped factories such as
    // FavoritesViewModelFactory read it later through component.fragment.
    component.fragment = fragment;
    return component;
  }
}
