package app.ui.callbacks;

import com.zenvivex.mirelia.ui.MainActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * MainActivity's injector. Hilt_MainActivity casts its activity component to it and injects the
 * activity's fields.
 */
@InstallIn(ActivityComponent.class)
@OriginatingElement(topLevelClass = MainActivity.class)
@GeneratedEntryPoint
public interface ActivityEntryPoint {
  void inject(MainActivity activity);
}
