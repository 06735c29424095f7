/*
 * Binds a subscription option row: a RelativeLayout root with a title, a price, a per-month price
 * and a sale label. The constructor is private, so bind is the only way to get an instance, and
 * both inflate overloads end in bind. bind checks the four labels one by one and returns only when
 * all are present; the order of the checks decides which ID an incomplete layout is reported by.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.item_dialog_subscription. Every child is required, and the root must be a RelativeLayout.
 */
public final class ItemDialogSubscriptionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView pricePerMonthLabel;

  @NonNull
  public final TextView saleLabel;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView priceLabel;

  private ItemDialogSubscriptionBinding(@NonNull RelativeLayout rootView, @NonNull TextView pricePerMonthLabel, @NonNull TextView saleLabel, @NonNull TextView titleLabel, @NonNull TextView priceLabel) {
    this.rootView = rootView;
    this.pricePerMonthLabel = pricePerMonthLabel;
    this.saleLabel = saleLabel;
    this.titleLabel = titleLabel;
    this.priceLabel = priceLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDialogSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; when attachToParent is true, the root is added by addView
    // instead, so inflate works on the layout root in both cases.
    View root = inflater.inflate(R.layout.item_dialog_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogSubscriptionBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    missingId: {
      // The checks run in this order: price per month, sale, title, price. If both sale_label and
      // price_label were absent, the exception would name sale_label, since that check runs first.
      id = R.id.price_per_month_label;
      TextView pricePerMonthLabel = ViewBindings.findChildViewById(rootView, id);
      if (pricePerMonthLabel == null) {
        break missingId;
      }

      id = R.id.sale_label;
      TextView saleLabel = ViewBindings.findChildViewById(rootView, id);
      if (saleLabel == null) {
        break missingId;
      }

      id = R.id.title_label;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.price_label;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      return new ItemDialogSubscriptionBinding((RelativeLayout) rootView, pricePerMonthLabel, saleLabel, titleLabel, priceLabel);
    }
    // Labels and variables occupy separate namespaces in Java, so naming this String missingId
    // does not clash with the block label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
