/*
 * Holds direct references to the login code screen's five required children: code, expiry and info
 * labels, a progress bar and the resend button. inflate builds the view tree and passes its root
 * to bind, which checks each child in turn and returns a binding only when all five are present;
 * otherwise it throws, so a partial binding is never returned.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.login_code_fragment. Every child is required, and the root must be a ConstraintLayout.
 */
public final class LoginCodeFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView codeLabel;

  @NonNull
  public final TextView expirationLabel;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button resendCodeButton;

  /**
   * Private, so every instance comes from bind and holds only views it found.
   */
  private LoginCodeFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView codeLabel, @NonNull TextView expirationLabel, @NonNull TextView infoLabel, @NonNull ProgressBar progressBar, @NonNull Button resendCodeButton) {
    this.rootView = rootView;
    this.codeLabel = codeLabel;
    this.expirationLabel = expirationLabel;
    this.infoLabel = infoLabel;
    this.progressBar = progressBar;
    this.resendCodeButton = resendCodeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginCodeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is left detached and the layout params on its root tag are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginCodeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout params; with attachToParent
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.login_code_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginCodeFragmentBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    // Each null lookup breaks out with id still holding the failed identifier; for example, a
    // missing progress bar leaves id at R.id.progress_bar and the message names it.
    missingId: {
      id = R.id.code_label;
      TextView codeLabel = ViewBindings.findChildViewById(rootView, id);
      if (codeLabel == null) {
        break missingId;
      }

      id = R.id.expiration_label;
      TextView expirationLabel = ViewBindings.findChildViewById(rootView, id);
      if (expirationLabel == null) {
        break missingId;
      }

      id = R.id.info_label;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resend_code_button;
      Button resendCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (resendCodeButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new LoginCodeFragmentBinding((ConstraintLayout) rootView, codeLabel, expirationLabel, infoLabel, progressBar, resendCodeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
