/*
 * Binds the free time bubble layout: bind looks up the single text child and reuses the root
 * itself as the container field, so getRoot and freeTimeBubbleContainer return the same
 * ConstraintLayout. The constructor is private, so every instance comes from bind, either directly
 * or through the one inflate method.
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
 * Holds the views of the free_time_bubble layout; its root is the bubble container.
 */
public final class FreeTimeBubbleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bubbleText;

  @NonNull
  public final ConstraintLayout freeTimeBubbleContainer;

  private FreeTimeBubbleBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bubbleText,
      @NonNull ConstraintLayout freeTimeBubbleContainer) {
    this.rootView = rootView;
    this.bubbleText = bubbleText;
    this.freeTimeBubbleContainer = freeTimeBubbleContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeTimeBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the root joins parent only through the addView below, and
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.free_time_bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreeTimeBubbleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bubbleText;
      TextView bubbleText = ViewBindings.findChildViewById(rootView, id);
      if (bubbleText == null) {
        break missingId;
      }

      // No lookup is needed for the container, because it is the root view cast, so it can never
      // be the missing ID reported below.
      ConstraintLayout freeTimeBubbleContainer = (ConstraintLayout) rootView;

      return new FreeTimeBubbleBinding((ConstraintLayout) rootView, bubbleText,
          freeTimeBubbleContainer);
    }
    // getResourceName gives the full resource name, including package, type and entry, such as one
    // ending in id/bubbleText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
