/*
 * Gives typed references to the support screen's views so callers don't repeat id lookups. Callers
 * either inflate the layout, which then calls bind, or call bind on a view they already have. bind
 * checks each required child, casts the root to LinearLayout and builds one instance with final
 * fields, or throws naming the first absent id.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.activity_support. All five fields must exist as children of a
 * LinearLayout root, or binding fails.
 */
public final class ActivitySupportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox attachPurchasesCheckbox;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final EditText messageField;

  @NonNull
  public final MaterialToolbar topAppBar;

  @NonNull
  public final View topAppBarDivider;

  /**
   * Private, so every instance comes from bind, which has already checked that each argument is
   * non-null.
   */
  private ActivitySupportBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox attachPurchasesCheckbox, @NonNull EditText emailField,
      @NonNull EditText messageField, @NonNull MaterialToolbar topAppBar,
      @NonNull View topAppBarDivider) {
    this.rootView = rootView;
    this.attachPurchasesCheckbox = attachPurchasesCheckbox;
    this.emailField = emailField;
    this.messageField = messageField;
    this.topAppBar = topAppBar;
    this.topAppBarDivider = topAppBarDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's
    // layout_ attributes are ignored until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it; attach stays false,
    // so the layout's own root comes back rather than the parent. attachToParent true requires a
    // non-null parent for the addView below.
    @NonNull View view = inflater.inflate(R.layout.activity_support, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static ActivitySupportBinding bind(@NonNull View rootView) {
        // Each required child is looked up in order; the first missing id is reported.
        int id;
        // A failed lookup breaks out with id still set to the id that failed; for example, if
        // email_field and message_field are both absent, id stays at R.id.email_field and only
        // that name is reported.
        missingId: {
            id = R.id.attach_purchases_checkbox;
            CheckBox attachPurchasesCheckbox = ViewBindings.findChildViewById(rootView, id);
            if (attachPurchasesCheckbox == null) {
                break missingId;
            }
            id = R.id.email_field;
            EditText emailField = ViewBindings.findChildViewById(rootView, id);
            if (emailField == null) {
                break missingId;
            }
            id = R.id.message_field;
            EditText messageField = ViewBindings.findChildViewById(rootView, id);
            if (messageField == null) {
                break missingId;
            }
            id = R.id.top_app_bar;
            MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
            if (topAppBar == null) {
                break missingId;
            }
            id = R.id.top_app_bar_divider;
            View topAppBarDivider = ViewBindings.findChildViewById(rootView, id);
            if (topAppBarDivider == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException even though
            // every child was found.
            return new ActivitySupportBinding((LinearLayout) rootView, attachPurchasesCheckbox,
                    emailField, messageField, topAppBar, topAppBarDivider);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The resource name has the form "package:id/entry", for example
        // "com.zenvivex.mirelia:id/message_field".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
