/*
 * Holds direct references to the ad timer layout's three required children so callers skip
 * repeated view lookups. inflate builds the view tree and passes its root to bind, which returns a
 * binding only when every child is found and otherwise throws, naming the first missing one.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

/**
 * Holds the views of the layout_ads_timer layout (the reader's ad countdown bar).
 */
public final class LayoutAdsTimerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addTimeButton;

  @NonNull
  public final ImageView timerIcon;

  @NonNull
  public final TextView timerText;

  private LayoutAdsTimerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView addTimeButton,
      @NonNull ImageView timerIcon, @NonNull TextView timerText) {
    this.rootView = rootView;
    this.addTimeButton = addTimeButton;
    this.timerIcon = timerIcon;
    this.timerText = timerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAdsTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only supplies layout params; the root is
    // added by hand when asked, and then parent must not be null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_ads_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAdsTimerBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the missing
    // identifier, skipping the return.
    missingId: {
      id = R.id.addTimeButton;
      TextView addTimeButton = ViewBindings.findChildViewById(rootView, id);
      if (addTimeButton == null) {
        break missingId;
      }

      id = R.id.timerIcon;
      ImageView timerIcon = ViewBindings.findChildViewById(rootView, id);
      if (timerIcon == null) {
        break missingId;
      }

      id = R.id.timerText;
      TextView timerText = ViewBindings.findChildViewById(rootView, id);
      if (timerText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new LayoutAdsTimerBinding((ConstraintLayout) rootView, addTimeButton, timerIcon,
          timerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
