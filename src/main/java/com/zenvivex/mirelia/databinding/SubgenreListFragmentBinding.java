/*
 * Holds the subgenre screen's list view and refresh layout under a FrameLayout root so callers
 * reach them without repeated lookups. Every inflate overload ends in the three-argument form,
 * which builds the tree and passes its root to bind, and bind returns a binding only when both
 * children are found. The public constructor lets callers pair views they already hold, skipping
 * those checks.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.subgenre_list_fragment. The subgenre list under swipe-to-refresh.
 */
public final class SubgenreListFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  public SubgenreListFragmentBinding(@NonNull FrameLayout rootView, @NonNull ListView listView, @NonNull SwipeRefreshLayout swipeLayout) {
    this.rootView = rootView;
    this.listView = listView;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubgenreListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubgenreListFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    // Passing a parent without attaching lets the root take layout params from it while the caller
    // decides when to add it.
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static SubgenreListFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so attaching is left to addView, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.subgenre_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubgenreListFragmentBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }
      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }
      // Throws ClassCastException unless the layout root is a FrameLayout.
      return new SubgenreListFragmentBinding((FrameLayout) rootView, listView, swipeLayout);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
