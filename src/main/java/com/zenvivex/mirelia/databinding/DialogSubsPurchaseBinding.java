/*
 * Gives typed access to the eight child views of the dialog_subs_purchase layout and its
 * ConstraintLayout root. Both inflate overloads create the layout and route its root through bind.
 * bind looks the children up by ID in field order and passes them to the private constructor. It
 * either returns a holder whose fields are all non-null, or throws a NullPointerException naming
 * the first absent ID or a ClassCastException for a root of another type.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.dialog_subs_purchase. Every child is required, and the root must be a ConstraintLayout.
 */
public final class DialogSubsPurchaseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView featuresLabel;

  @NonNull
  public final TextView introLabel;

  /**
   * Declared as a TextView even though it is named as a button, as termsButton is. The layout's
   * view must be a TextView or a subclass, or assigning the lookup result throws a
   * ClassCastException.
   */
  @NonNull
  public final TextView privacyButton;

  @NonNull
  public final LinearLayout purchaseButtonsContainer;

  @NonNull
  public final TextView termsButton;

  @NonNull
  public final TextView termsLabel;

  private DialogSubsPurchaseBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backgroundView, @NonNull ImageButton closeButton, @NonNull TextView featuresLabel, @NonNull TextView introLabel, @NonNull TextView privacyButton, @NonNull LinearLayout purchaseButtonsContainer, @NonNull TextView termsButton, @NonNull TextView termsLabel) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.closeButton = closeButton;
    this.featuresLabel = featuresLabel;
    this.introLabel = introLabel;
    this.privacyButton = privacyButton;
    this.purchaseButtonsContainer = purchaseButtonsContainer;
    this.termsButton = termsButton;
    this.termsLabel = termsLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes get no LayoutParams from a container
   * and the view is not attached.
   */
  @NonNull
  public static DialogSubsPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSubsPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return this layout's root instead of parent. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_subs_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSubsPurchaseBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    // id is set before each search, so the block exits with the ID that failed. For example, if
    // close_button is absent, id is R.id.close_button on exit and features_label through
    // terms_label are not searched.
    missingId: {
      id = R.id.background_view;
      ImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.features_label;
      TextView featuresLabel = ViewBindings.findChildViewById(rootView, id);
      if (featuresLabel == null) {
        break missingId;
      }

      id = R.id.intro_label;
      TextView introLabel = ViewBindings.findChildViewById(rootView, id);
      if (introLabel == null) {
        break missingId;
      }

      id = R.id.privacy_button;
      TextView privacyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyButton == null) {
        break missingId;
      }

      id = R.id.purchase_buttons_container;
      LinearLayout purchaseButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButtonsContainer == null) {
        break missingId;
      }

      id = R.id.terms_button;
      TextView termsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsButton == null) {
        break missingId;
      }

      id = R.id.terms_label;
      TextView termsLabel = ViewBindings.findChildViewById(rootView, id);
      if (termsLabel == null) {
        break missingId;
      }

      // Reached only when all eight lookups return non-null. The ConstraintLayout cast is the last
      // check.
      return new DialogSubsPurchaseBinding((ConstraintLayout) rootView, backgroundView, closeButton, featuresLabel, introLabel, privacyButton, purchaseButtonsContainer, termsButton, termsLabel);
    }
    // getResourceName converts the int ID into its full resource name, so the message names a
    // layout ID rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
