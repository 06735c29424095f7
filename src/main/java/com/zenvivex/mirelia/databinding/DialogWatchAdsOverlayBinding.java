/*
 * Holds the two TextViews of the watch-ads overlay, buySubsLabel and watchAdsButton, under a
 * ConstraintLayout root. Both inflate overloads create the layout and call bind. bind finds the
 * two children by ID and throws a NullPointerException naming the first one it cannot find.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.dialog_watch_ads_overlay. Every child is required, and the root must be a ConstraintLayout.
 */
public final class DialogWatchAdsOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buySubsLabel;

  /**
   * A TextView despite the button name. The layout's view must be a TextView or a subclass, or
   * assigning the lookup result throws a ClassCastException.
   */
  @NonNull
  public final TextView watchAdsButton;

  private DialogWatchAdsOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buySubsLabel, @NonNull TextView watchAdsButton) {
    this.rootView = rootView;
    this.buySubsLabel = buySubsLabel;
    this.watchAdsButton = watchAdsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWatchAdsOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWatchAdsOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view this layout's root. parent only lends
    // LayoutParams unless attachToParent is true, and then it must be non-null.
    View root = inflater.inflate(R.layout.dialog_watch_ads_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWatchAdsOverlayBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    // With two lookups there are two exits: id is R.id.buy_subs_label if the first view is absent,
    // and otherwise R.id.watch_ads_button.
    missingId: {
      id = R.id.buy_subs_label;
      TextView buySubsLabel = ViewBindings.findChildViewById(rootView, id);
      if (buySubsLabel == null) {
        break missingId;
      }

      id = R.id.watch_ads_button;
      TextView watchAdsButton = ViewBindings.findChildViewById(rootView, id);
      if (watchAdsButton == null) {
        break missingId;
      }

      return new DialogWatchAdsOverlayBinding((ConstraintLayout) rootView, buySubsLabel, watchAdsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
