/*
 * Marker interface that Hilt installs in the fragment component; BaseFragment casts that component
 * to this type before reading the chapters binding.
 */
package app.chapters;

import com.zenvivex.mirelia.ui.player.ContentsFragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@GeneratedEntryPoint
@OriginatingElement(topLevelClass = ContentsFragment.class)
public interface FragmentEntryPoint {
}
