/*
 * Declares, with no members of its own, every interface the activity-level component must answer
 * to: the app's activity injectors, plus Hilt's view-model, fragment-builder and view-builder
 * entry points. ActivityComponentImpl extends it and supplies the methods, and Hilt code reaches
 * them by casting the component.
 */
package app.injection;

import app.chapters.ActivityEntryPoint;
import app.feedback.ActivityHandler;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

public abstract class ActivityComponentBase
    implements app.ui.callbacks.ActivityEntryPoint, ActivityHandler, ActivityEntryPoint, ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
}
