/*
 * Binds a header row with a title TextView and an ImageButton beneath a ConstraintLayout root. The
 * root is kept both as the private rootView returned by getRoot and as the public rootLayout
 * field. The inflate overloads end in one that inflates, adds the root to the parent only on
 * request and passes it to bind, which looks up both children and throws on the first missing one.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.item_sort_header. A list header: its title and one image button (the sort button of a genre page).
 */
public final class ItemSortHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** The root again, under the name the view holders read. */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final ImageButton imageButton;

  public ItemSortHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleLabel, @NonNull ImageButton imageButton) {
    this.rootView = rootView;
    // Both final fields take the same argument, so rootLayout and getRoot always return one view.
    this.rootLayout = rootView;
    this.titleLabel = titleLabel;
    this.imageButton = imageButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSortHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSortHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static ItemSortHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the header's root rather than
    // parent.
    View root = inflater.inflate(R.layout.item_sort_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSortHeaderBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      // title_label is checked first, so a layout missing both children is reported by
      // title_label; the same ID name in other layouts does not interfere because the search stays
      // under this root.
      id = R.id.title_label;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }
      id = R.id.image_button;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }
      return new ItemSortHeaderBinding((ConstraintLayout) rootView, titleLabel, imageButton);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
