/*
 * Holds direct references to the My Books screen's six required children: a toggle group with its
 * ebook and audiobook buttons, a container, a tab layout and a ViewPager2. inflate builds the view
 * tree and passes its root to bind, which looks up each child in turn and either returns a binding
 * holding all six or throws naming the first one missing. The private constructor means every
 * instance passes those checks.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.tabs.TabLayout;

import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.my_books_fragment. Every child is required, and the root must be a ConstraintLayout.
 */
public final class MyBooksFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButtonToggleGroup modeSegmentControl;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final MaterialButton segmentButtonAudiobooks;

  @NonNull
  public final MaterialButton segmentButtonEbooks;

  @NonNull
  public final FrameLayout segmentedControlContainer;

  @NonNull
  public final TabLayout tabLayout;

  private MyBooksFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButtonToggleGroup modeSegmentControl, @NonNull ViewPager2 pager, @NonNull MaterialButton segmentButtonAudiobooks, @NonNull MaterialButton segmentButtonEbooks, @NonNull FrameLayout segmentedControlContainer, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.modeSegmentControl = modeSegmentControl;
    this.pager = pager;
    this.segmentButtonAudiobooks = segmentButtonAudiobooks;
    this.segmentButtonEbooks = segmentButtonEbooks;
    this.segmentedControlContainer = segmentedControlContainer;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyBooksFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root stays detached and its root tag's layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyBooksFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the parent's layout params while leaving attachment
    // to the addView call below, which throws NullPointerException if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.my_books_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyBooksFragmentBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    // A lookup returning null breaks out of this labeled block, skipping the return, with id left
    // at the identifier that failed.
    missingId: {
      id = R.id.mode_segment_control;
      MaterialButtonToggleGroup modeSegmentControl = ViewBindings.findChildViewById(rootView, id);
      if (modeSegmentControl == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.segment_button_audiobooks;
      MaterialButton segmentButtonAudiobooks = ViewBindings.findChildViewById(rootView, id);
      if (segmentButtonAudiobooks == null) {
        break missingId;
      }

      id = R.id.segment_button_ebooks;
      MaterialButton segmentButtonEbooks = ViewBindings.findChildViewById(rootView, id);
      if (segmentButtonEbooks == null) {
        break missingId;
      }

      // With several children absent only the earliest is reported; for example, with both segment
      // buttons and this container gone, the message names segment_button_audiobooks.
      id = R.id.segmented_control_container;
      FrameLayout segmentedControlContainer = ViewBindings.findChildViewById(rootView, id);
      if (segmentedControlContainer == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new MyBooksFragmentBinding((ConstraintLayout) rootView, modeSegmentControl, pager, segmentButtonAudiobooks, segmentButtonEbooks, segmentedControlContainer, tabLayout);
    }
    // getResourceName gives the package:type/entry form of the id for the message, and throws
    // Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
