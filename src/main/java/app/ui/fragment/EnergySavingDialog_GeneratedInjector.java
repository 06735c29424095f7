/*
 * Empty Hilt entry point in the fragment component. HiltBaseFragmentE casts its component to this
 * type before resolving the tracker for EnergySavingDialog.
 */
package app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(value = {FragmentComponent.class})
@OriginatingElement(topLevelClass = EnergySavingDialog.class)
@GeneratedEntryPoint
public interface EnergySavingDialog_GeneratedInjector {}
