/*
 * Holds typed references to the eight child views of the activity_base layout and its
 * CoordinatorLayout root, so callers can reach them without their own lookups. Both inflate
 * overloads inflate the layout and pass the root to bind. bind finds each child by ID in a fixed
 * order and builds the holder through the private constructor. It stops at the first child it
 * cannot find and throws a NullPointerException that names that ID.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenvivex.mirelia.R;

/**
 * Holds the views of the activity_base layout (MainActivity's frame).
 */
public final class ActivityBaseBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind fills it by casting the passed view, so a root of any other type
   * fails with a ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FrameLayout mainAdsLoadingIndicator;

  @NonNull
  public final TextView noNetworkWarning;

  @NonNull
  public final ImageView playerFab;

  @NonNull
  public final FrameLayout playerLayout;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final View topAppBarDivider;

  private ActivityBaseBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout container,
      @NonNull FrameLayout mainAdsLoadingIndicator, @NonNull TextView noNetworkWarning,
      @NonNull ImageView playerFab, @NonNull FrameLayout playerLayout,
      @NonNull MaterialToolbar topAppBar, @NonNull View topAppBarDivider) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.mainAdsLoadingIndicator = mainAdsLoadingIndicator;
    this.noNetworkWarning = noNetworkWarning;
    this.playerFab = playerFab;
    this.playerLayout = playerLayout;
    this.topAppBar = topAppBar;
    this.topAppBarDivider = topAppBarDivider;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, so the inflater returns this
    // layout's root rather than parent. parent still supplies LayoutParams for that root. A true
    // attachToParent requires a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so break missingId leaves the block with id
    // naming the absent view. For example, if bottomNavigation is found but container is not, the
    // block exits after the second lookup and the six later IDs are never searched.
    missingId: {
      id = R.id.bottomNavigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.main_ads_loading_indicator;
      FrameLayout mainAdsLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (mainAdsLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.noNetworkWarning;
      TextView noNetworkWarning = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkWarning == null) {
        break missingId;
      }

      id = R.id.playerFab;
      ImageView playerFab = ViewBindings.findChildViewById(rootView, id);
      if (playerFab == null) {
        break missingId;
      }

      id = R.id.player_layout;
      FrameLayout playerLayout = ViewBindings.findChildViewById(rootView, id);
      if (playerLayout == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      id = R.id.topAppBarDivider;
      View topAppBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (topAppBarDivider == null) {
        break missingId;
      }

      // Reached only when all eight lookups return non-null. The cast runs last, so a missing
      // child is reported before a wrong root type.
      return new ActivityBaseBinding((CoordinatorLayout) rootView, bottomNavigation, container,
          mainAdsLoadingIndicator, noNetworkWarning, playerFab, playerLayout, topAppBar,
          topAppBarDivider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
