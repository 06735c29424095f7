/*
 * Binds the views of R.layout.one_day_dialog. inflate creates the layout, and bind looks up its
 * eight required children by id and casts the root to ConstraintLayout. bind returns them all in
 * one object. It stops at the first child it cannot find and throws NullPointerException with that
 * id's resource name.
 */
package app.layout;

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
 * View binding for R.layout.one_day_dialog. Every child is required, and the root must be a ConstraintLayout.
 */
public final class BookItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buyLabel;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final TextView introLabel;

  @NonNull
  public final TextView notNowButton;

  @NonNull
  public final TextView privacyButton;

  @NonNull
  public final ConstraintLayout purchaseButton;

  @NonNull
  public final TextView termsButton;

  /**
   * Takes views already found; bind calls it only after every lookup has returned non-null.
   */
  public BookItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView buyLabel, @NonNull ImageButton closeButton, @NonNull TextView infoLabel, @NonNull TextView introLabel, @NonNull TextView notNowButton, @NonNull TextView privacyButton, @NonNull ConstraintLayout purchaseButton, @NonNull TextView termsButton) {
    this.rootView = rootView;
    this.buyLabel = buyLabel;
    this.closeButton = closeButton;
    this.infoLabel = infoLabel;
    this.introLabel = introLabel;
    this.notNowButton = notNowButton;
    this.privacyButton = privacyButton;
    this.purchaseButton = purchaseButton;
    this.termsButton = termsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach false, so the root view itself is returned and
    // attaching is done by hand; with attachToParent true, parent must be non-null or addView
    // fails.
    View root = inflater.inflate(R.layout.one_day_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookItemBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, with id still
    // holding the id that failed; reaching the return means all eight children were found.
    missingId: {
      id = R.id.buy_label;
      TextView buyLabel = ViewBindings.findChildViewById(rootView, id);
      if (buyLabel == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.info_label;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.intro_label;
      TextView introLabel = ViewBindings.findChildViewById(rootView, id);
      if (introLabel == null) {
        break missingId;
      }

      id = R.id.not_now_button;
      TextView notNowButton = ViewBindings.findChildViewById(rootView, id);
      if (notNowButton == null) {
        break missingId;
      }

      id = R.id.privacy_button;
      TextView privacyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyButton == null) {
        break missingId;
      }

      id = R.id.purchase_button;
      ConstraintLayout purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.terms_button;
      TextView termsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new BookItemBinding((ConstraintLayout) rootView, buyLabel, closeButton, infoLabel, introLabel, notNowButton, privacyButton, purchaseButton, termsButton);
    }
    // getResourceName gives the id's full package:type/entry name rather than its number, so the
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
