/*
 * Binds the four required children of the dialog_custom_interstitial_ads layout to typed final
 * fields under a ConstraintLayout root. inflate builds the view tree and hands it to bind. bind
 * finds each child below the root and either returns a filled instance or throws a
 * NullPointerException with the resource name of the first child it could not find.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;
import com.google.android.material.button.MaterialButton;

public final class DialogCustomInterstitialAdsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView infoLabel;

  /**
   * Typed as MaterialButton, so the view at subscribe_button must be that class or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialButton subscribeButton;

  private DialogCustomInterstitialAdsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton closeButton, @NonNull ImageView imageView,
      @NonNull TextView infoLabel, @NonNull MaterialButton subscribeButton) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.imageView = imageView;
    this.infoLabel = infoLabel;
    this.subscribeButton = subscribeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomInterstitialAdsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static DialogCustomInterstitialAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach false gives the root layout params suited to that
    // parent while still returning the layout root itself. addView then attaches it when
    // requested, which needs a non-null parent.
    @NonNull View view = inflater.inflate(R.layout.dialog_custom_interstitial_ads, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static DialogCustomInterstitialAdsBinding bind(@NonNull View rootView) {
        // Each required child is looked up in order; the first missing id is reported.
        int id;
        missingId: {
            // ViewBindings.findChildViewById searches below the given root, so the root view
            // itself never matches one of these ids.
            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }
            id = R.id.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }
            id = R.id.info_label;
            TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
            if (infoLabel == null) {
                break missingId;
            }
            id = R.id.subscribe_button;
            MaterialButton subscribeButton = ViewBindings.findChildViewById(rootView, id);
            if (subscribeButton == null) {
                break missingId;
            }

            // Reached only when all four lookups return non-null views; the root must be a
            // ConstraintLayout or the cast throws.
            return new DialogCustomInterstitialAdsBinding((ConstraintLayout) rootView, closeButton,
                    imageView, infoLabel, subscribeButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, a missing close button gives "Missing required view with ID:
        // com.zenvivex.mirelia:id/close_button".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
