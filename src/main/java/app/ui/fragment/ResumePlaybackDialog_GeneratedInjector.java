/*
 * Empty Hilt entry point in the fragment component. HiltBaseFragmentD casts its component to this
 * type before filling a ResumePlaybackDialog.
 */
package app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(value = {FragmentComponent.class})
@OriginatingElement(topLevelClass = ResumePlaybackDialog.class)
@GeneratedEntryPoint
public interface ResumePlaybackDialog_GeneratedInjector {}
