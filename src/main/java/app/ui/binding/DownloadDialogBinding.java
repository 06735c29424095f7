/*
 * Wraps an inflated download dialog layout and exposes its fourteen child views as final fields,
 * so callers do not repeat lookups. Both inflate overloads inflate R.layout.download_dialog
 * without attaching it, add the root to the parent only when asked, and then hand the root to
 * bind. bind looks up each child id in a fixed order and stops at the first one it cannot find,
 * throwing with that id's resource name. Only when every lookup succeeds does it build the binding
 * through the constructor, which just stores the references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.download_dialog. Every child is required, and the root must be a ConstraintLayout.
 */
public final class DownloadDialogBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, the accessor ViewBinding requires. It is the same
   * view object that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bookPriceLabel;

  @NonNull
  public final ConstraintLayout buyBookButton;

  @NonNull
  public final TextView buyLabel;

  @NonNull
  public final TextView buySecondaryLabel;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView introLabel;

  @NonNull
  public final TextView notNowButton;

  @NonNull
  public final TextView privacyButton;

  @NonNull
  public final ConstraintLayout scrollContentContainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final View stubStretch;

  @NonNull
  public final ConstraintLayout subscribeButton;

  @NonNull
  public final TextView termsButton;

  @NonNull
  public final TextView termsLabel;

  /**
   * Only assigns references and does no lookup or check. When bind is bypassed, the non-null and
   * type guarantees depend entirely on the caller.
   */
  public DownloadDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bookPriceLabel, @NonNull ConstraintLayout buyBookButton, @NonNull TextView buyLabel, @NonNull TextView buySecondaryLabel, @NonNull ImageButton closeButton, @NonNull TextView introLabel, @NonNull TextView notNowButton, @NonNull TextView privacyButton, @NonNull ConstraintLayout scrollContentContainer, @NonNull ScrollView scrollView, @NonNull View stubStretch, @NonNull ConstraintLayout subscribeButton, @NonNull TextView termsButton, @NonNull TextView termsLabel) {
    this.rootView = rootView;
    this.bookPriceLabel = bookPriceLabel;
    this.buyBookButton = buyBookButton;
    this.buyLabel = buyLabel;
    this.buySecondaryLabel = buySecondaryLabel;
    this.closeButton = closeButton;
    this.introLabel = introLabel;
    this.notNowButton = notNowButton;
    this.privacyButton = privacyButton;
    this.scrollContentContainer = scrollContentContainer;
    this.scrollView = scrollView;
    this.stubStretch = stubStretch;
    this.subscribeButton = subscribeButton;
    this.termsButton = termsButton;
    this.termsLabel = termsLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing no parent and no attach request. Without a parent, the inflater creates no
    // parent-specific layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and attaches by hand afterwards. When attaching,
    // LayoutInflater would return the parent, but bind needs the inflated layout root.
    View root = inflater.inflate(R.layout.download_dialog, parent, false);
    if (attachToParent) {
      // Attaches the already inflated root. Its layout params were generated from this parent
      // during inflate.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadDialogBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    // Labeled block. A failed lookup breaks out with id still holding the id that failed, which
    // the code after the block turns into a name. A full pass returns from inside the block and
    // never reaches the throw.
    missingId: {
      id = R.id.book_price_label;
      // findChildViewById searches the views beneath rootView but not rootView itself, so a child
      // can sit at any depth of the tree.
      TextView bookPriceLabel = ViewBindings.findChildViewById(rootView, id);
      if (bookPriceLabel == null) {
        break missingId;
      }

      id = R.id.buy_book_button;
      ConstraintLayout buyBookButton = ViewBindings.findChildViewById(rootView, id);
      if (buyBookButton == null) {
        break missingId;
      }

      id = R.id.buy_label;
      TextView buyLabel = ViewBindings.findChildViewById(rootView, id);
      if (buyLabel == null) {
        break missingId;
      }

      id = R.id.buy_secondary_label;
      TextView buySecondaryLabel = ViewBindings.findChildViewById(rootView, id);
      if (buySecondaryLabel == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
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

      id = R.id.scroll_content_container;
      ConstraintLayout scrollContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContentContainer == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.stub_stretch;
      View stubStretch = ViewBindings.findChildViewById(rootView, id);
      if (stubStretch == null) {
        break missingId;
      }

      id = R.id.subscribe_button;
      ConstraintLayout subscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (subscribeButton == null) {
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

      // Reached only after all fourteen lookups succeed. The cast throws ClassCastException when
      // the root is not a ConstraintLayout, even though every child was found.
      return new DownloadDialogBinding((ConstraintLayout) rootView, bookPriceLabel, buyBookButton, buyLabel, buySecondaryLabel, closeButton, introLabel, notNowButton, privacyButton, scrollContentContainer, scrollView, stubStretch, subscribeButton, termsButton, termsLabel);
    }
    // id holds the first id whose lookup returned null. For example, if buy_label is absent, the
    // two lookups before it passed and the resource name comes back in package:type/entry form for
    // buy_label.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at bind time, so a layout that lacks a required view never produces a binding with a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
