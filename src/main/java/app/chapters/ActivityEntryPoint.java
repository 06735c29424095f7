/*
 * Marker interface that Hilt installs in the activity component; BaseActivity.inject casts that
 * component to this type, which declares no methods.
 */
package app.chapters;

import com.zenvivex.mirelia.ui.player.ContentsActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = ContentsActivity.class)
public interface ActivityEntryPoint {
}
