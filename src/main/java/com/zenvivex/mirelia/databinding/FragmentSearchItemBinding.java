/*
 * Wraps the inflated search-result page so callers reach its root FrameLayout and the
 * StatefulRecycleLayout child through fields instead of repeated view lookups. The inflate
 * overloads all end in the three-argument form, which inflates and then hands the root to bind.
 * bind may also be used on a view inflated elsewhere, and it is the only place the child is looked
 * up.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout;
import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.fragment_search_item. One page of search results, a stateful list.
 */
public final class FragmentSearchItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final StatefulRecycleLayout statefulLayout;

  public FragmentSearchItemBinding(@NonNull FrameLayout rootView, @NonNull StatefulRecycleLayout statefulLayout) {
    this.rootView = rootView;
    this.statefulLayout = statefulLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static FragmentSearchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, while a non-null parent still
    // supplies the root's layout parameters; attachment, when asked for, is done by addView just
    // after.
    View root = inflater.inflate(R.layout.fragment_search_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchItemBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      id = R.id.stateful_layout;
      StatefulRecycleLayout statefulLayout = ViewBindings.findChildViewById(rootView, id);
      if (statefulLayout == null) {
        break missingId;
      }
      // The cast throws ClassCastException if the layout's root is not a FrameLayout.
      return new FragmentSearchItemBinding((FrameLayout) rootView, statefulLayout);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
