package app.feedback;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Marker entry point of the feedback screen in the activity component.
 */
@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface ActivityHandler {
}
