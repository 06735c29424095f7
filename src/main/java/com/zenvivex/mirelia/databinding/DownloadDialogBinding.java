/*
 * Maps the download_dialog layout onto thirteen typed, final view fields held under a
 * ConstraintLayout root. inflate creates the tree and passes it to bind. bind looks up every child
 * by id in alphabetical order of id name. Only when all thirteen are present does it build the
 * binding; otherwise it throws with the resource name of the first id not found. Fields are final,
 * so callers read them directly.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

public final class DownloadDialogBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot with its concrete ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final TextView buyLabel;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView introLabel;

  /**
   * Only a TextView is required at not_now_button, so the layout may place any TextView subclass
   * there, including a Button.
   */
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

  /**
   * Must be a ConstraintLayout at subscribe_button. Other layouts use the same id, but each
   * binding looks ids up only within its own root, so they do not collide.
   */
  @NonNull
  public final ConstraintLayout subscribeButton;

  @NonNull
  public final TextView termsButton;

  @NonNull
  public final TextView termsLabel;

  /**
   * Private, with one parameter per field in the same order bind passes them. Adding a view means
   * changing the field, this signature and the call in bind together.
   */
  private DownloadDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull ImageView backgroundView, @NonNull TextView buyLabel,
      @NonNull ImageButton closeButton, @NonNull TextView introLabel,
      @NonNull TextView notNowButton, @NonNull TextView privacyButton,
      @NonNull ConstraintLayout scrollContentContainer, @NonNull ScrollView scrollView,
      @NonNull View stubStretch, @NonNull ConstraintLayout subscribeButton,
      @NonNull TextView termsButton, @NonNull TextView termsLabel) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.backgroundView = backgroundView;
    this.buyLabel = buyLabel;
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
    // Delegates with no parent and no attach, so the returned root is detached and its layout_
    // attributes are not resolved yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static DownloadDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the inflater returns the layout root itself. The manual addView below
    // attaches it when asked and needs parent to be non-null in that case.
    @NonNull View view = inflater.inflate(R.layout.download_dialog, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static DownloadDialogBinding bind(@NonNull View rootView) {
        // Each required child is looked up in order; the first missing id is reported.
        int id;
        missingId: {
            // Lookups run from arrow to terms_label, so when several ids are absent the error
            // names the earliest one; if both arrow and terms_label were gone, the message would
            // name arrow.
            id = R.id.arrow;
            ImageView arrow = ViewBindings.findChildViewById(rootView, id);
            if (arrow == null) {
                break missingId;
            }
            id = R.id.background_view;
            ImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
            if (backgroundView == null) {
                break missingId;
            }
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

            // Reached only once all thirteen lookups are non-null; the root itself must be a
            // ConstraintLayout or this cast throws ClassCastException.
            return new DownloadDialogBinding((ConstraintLayout) rootView, arrow, backgroundView,
                    buyLabel, closeButton, introLabel, notNowButton, privacyButton,
                    scrollContentContainer, scrollView, stubStretch, subscribeButton, termsButton,
                    termsLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // For example, a missing terms label gives "Missing required view with ID:
        // com.zenvivex.mirelia:id/terms_label".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
