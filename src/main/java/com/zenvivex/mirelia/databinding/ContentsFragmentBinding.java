/*
 * Holds the tab strip and the ViewPager2 of the contents_fragment layout under a LinearLayout
 * root. The single inflate overload inflates the layout, adds it to parent when asked, and passes
 * the root to bind. bind casts the root and looks up the two children by ID.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.contents_fragment: the tabs and the pager of the chapters screen.
 */
public final class ContentsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager2 viewPager;

  private ContentsFragmentBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabs,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build LayoutParams for the root, while attachToRoot false
    // keeps the returned view the root. A true attachToParent needs a non-null parent.
    @NonNull View view = inflater.inflate(R.layout.contents_fragment, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static ContentsFragmentBinding bind(@NonNull View rootView) {
    // The cast runs before either lookup, so a root that is not a LinearLayout throws a
    // ClassCastException.
    return new ContentsFragmentBinding((LinearLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.tabs),
        ViewBindings.findChildViewById(rootView, R.id.view_pager));
  }
}
