/*
 * Holds the RecyclerView and SwipeRefreshLayout of the fragment_noteworthy layout under a
 * FrameLayout root. Three inflate overloads narrow down to the one taking parent and
 * attachToParent, which inflates the layout and calls bind. bind looks up both children and throws
 * a NullPointerException naming the first absent ID. The public constructor also lets a caller
 * assemble an instance from views it already holds, with no lookup.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.fragment_noteworthy. A swipe-to-refresh list of the noteworthy sections.
 */
public final class FragmentNoteworthyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeLayout;

  public FragmentNoteworthyBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoteworthyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoteworthyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    // Passes parent only for LayoutParams; the view is not added to it.
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static FragmentNoteworthyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A true attachToParent requires a non-null parent, since addView is called on it after
    // inflation.
    View root = inflater.inflate(R.layout.fragment_noteworthy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoteworthyBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      // The list's ID is noteworthy_recycle_view, which the field name does not follow. Renaming
      // that layout ID means changing this line.
      id = R.id.noteworthy_recycle_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      // Searched second, so when both views are absent the message names noteworthy_recycle_view.
      id = R.id.swipe_layout;
      SwipeRefreshLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }
      return new FragmentNoteworthyBinding((FrameLayout) rootView, recyclerView, swipeLayout);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
