/*
 * Empty Hilt entry point in the fragment component for BaseUserDialog. HiltBaseFragmentC casts its
 * component to this type before filling fields.
 */
package app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(value = {FragmentComponent.class})
@OriginatingElement(topLevelClass = BaseUserDialog.class)
@GeneratedEntryPoint
public interface FragmentEntryPoint {}
