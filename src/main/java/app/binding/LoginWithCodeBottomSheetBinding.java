package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.login_with_code_bottom_sheet. Every child is required, and the root must be a LinearLayout.
 */
public final class LoginWithCodeBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout qrLayout;

  @NonNull
  public final ConstraintLayout requestLoginCodeLayout;

  @NonNull
  public final ConstraintLayout sendToEmailLayout;

  public LoginWithCodeBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout qrLayout, @NonNull ConstraintLayout requestLoginCodeLayout, @NonNull ConstraintLayout sendToEmailLayout) {
    this.rootView = rootView;
    this.qrLayout = qrLayout;
    this.requestLoginCodeLayout = requestLoginCodeLayout;
    this.sendToEmailLayout = sendToEmailLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginWithCodeBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginWithCodeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.login_with_code_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginWithCodeBottomSheetBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    missingId: {
      id = R.id.qr_layout;
      ConstraintLayout qrLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrLayout == null) {
        break missingId;
      }

      id = R.id.request_login_code_layout;
      ConstraintLayout requestLoginCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (requestLoginCodeLayout == null) {
        break missingId;
      }

      id = R.id.send_to_email_layout;
      ConstraintLayout sendToEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendToEmailLayout == null) {
        break missingId;
      }

      return new LoginWithCodeBottomSheetBinding((LinearLayout) rootView, qrLayout, requestLoginCodeLayout, sendToEmailLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
