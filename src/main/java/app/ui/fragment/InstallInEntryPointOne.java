/*
 * Empty Hilt entry point installed in the fragment component and tied to OneDayDialog; it declares
 * no accessor methods.
 */
package app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = OneDayDialog.class)
@GeneratedEntryPoint
public interface InstallInEntryPointOne {
}
