/*
 * Empty Hilt entry point in the fragment component. HiltBaseFragmentF casts its component to this
 * type before filling a SubscriptionPurchaseDialog.
 */
package app.ui.fragment;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(value = {FragmentComponent.class})
@OriginatingElement(topLevelClass = SubscriptionPurchaseDialog.class)
@GeneratedEntryPoint
public interface SubscriptionPurchaseDialog_GeneratedInjector {}
