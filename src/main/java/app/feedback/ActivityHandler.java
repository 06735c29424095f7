package app.feedback;

import com.zenvivex.mirelia.ui.feedback.FeedbackActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The feedback screen's injector. Hilt_FeedbackActivity casts its activity component to it and
 * injects the activity's fields.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = FeedbackActivity.class)
@GeneratedEntryPoint
public interface ActivityHandler {
  void inject(FeedbackActivity activity);
}
