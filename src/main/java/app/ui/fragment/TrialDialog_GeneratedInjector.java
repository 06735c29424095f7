/*
 * Empty Hilt entry point in the fragment component. HiltUserApiFragmentG casts its component to
 * this type before filling a TrialDialog.
 */
package app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(value = {FragmentComponent.class})
@OriginatingElement(topLevelClass = TrialDialog.class)
@GeneratedEntryPoint
public interface TrialDialog_GeneratedInjector {}
