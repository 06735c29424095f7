/*
 * Holds direct references to the promo subscription dialog's nine required children: buy, close
 * and reject controls, two labels and days, hours, minutes and seconds counters. inflate builds
 * the view tree and passes its root to bind, which looks up each child in turn and returns a
 * binding only when all nine are found; otherwise it throws naming the first absent one. The
 * private constructor means every instance comes through those checks.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.promo_subscription_dialog. Every child is required, and the root must be a ConstraintLayout.
 */
public final class PromoSubscriptionDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buyPromoButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView daysCounter;

  @NonNull
  public final TextView hoursCounter;

  @NonNull
  public final TextView minutesCounter;

  @NonNull
  public final TextView offerInfoLabel;

  @NonNull
  public final TextView promoContentLabel;

  /**
   * Declared as a TextView, so the layout may use any TextView subclass for it; another view type
   * makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final TextView rejectPromoButton;

  @NonNull
  public final TextView secondsCounter;

  private PromoSubscriptionDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button buyPromoButton, @NonNull ImageButton closeButton, @NonNull TextView daysCounter, @NonNull TextView hoursCounter, @NonNull TextView minutesCounter, @NonNull TextView offerInfoLabel, @NonNull TextView promoContentLabel, @NonNull TextView rejectPromoButton, @NonNull TextView secondsCounter) {
    this.rootView = rootView;
    this.buyPromoButton = buyPromoButton;
    this.closeButton = closeButton;
    this.daysCounter = daysCounter;
    this.hoursCounter = hoursCounter;
    this.minutesCounter = minutesCounter;
    this.offerInfoLabel = offerInfoLabel;
    this.promoContentLabel = promoContentLabel;
    this.rejectPromoButton = rejectPromoButton;
    this.secondsCounter = secondsCounter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PromoSubscriptionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root stays detached and its root tag's layout params are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PromoSubscriptionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; attaching is left to
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.promo_subscription_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PromoSubscriptionDialogBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    // A null lookup breaks out of this labeled block with id left at the failed identifier,
    // skipping the return; for example, if only seconds_counter is missing, eight lookups succeed
    // and the ninth breaks out.
    missingId: {
      id = R.id.buy_promo_button;
      Button buyPromoButton = ViewBindings.findChildViewById(rootView, id);
      if (buyPromoButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.days_counter;
      TextView daysCounter = ViewBindings.findChildViewById(rootView, id);
      if (daysCounter == null) {
        break missingId;
      }

      id = R.id.hours_counter;
      TextView hoursCounter = ViewBindings.findChildViewById(rootView, id);
      if (hoursCounter == null) {
        break missingId;
      }

      id = R.id.minutes_counter;
      TextView minutesCounter = ViewBindings.findChildViewById(rootView, id);
      if (minutesCounter == null) {
        break missingId;
      }

      id = R.id.offer_info_label;
      TextView offerInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (offerInfoLabel == null) {
        break missingId;
      }

      id = R.id.promo_content_label;
      TextView promoContentLabel = ViewBindings.findChildViewById(rootView, id);
      if (promoContentLabel == null) {
        break missingId;
      }

      id = R.id.reject_promo_button;
      TextView rejectPromoButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectPromoButton == null) {
        break missingId;
      }

      id = R.id.seconds_counter;
      TextView secondsCounter = ViewBindings.findChildViewById(rootView, id);
      if (secondsCounter == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new PromoSubscriptionDialogBinding((ConstraintLayout) rootView, buyPromoButton, closeButton, daysCounter, hoursCounter, minutesCounter, offerInfoLabel, promoContentLabel, rejectPromoButton, secondsCounter);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the message reads
    // like a layout reference; an id unknown to these resources throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
