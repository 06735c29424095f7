/*
 * Keeps direct references to the author header's three children so callers reach them without
 * repeated lookups. Every inflate overload ends in the three-argument form, which builds the tree
 * and passes its root to bind; bind returns a binding only when all three children are found and
 * otherwise throws naming the first missing one. The public constructor lets callers assemble a
 * binding from views they already hold, skipping those checks.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * View binding for R.layout.view_author_info. The author page header: avatar, description and name.
 */
public final class ViewAuthorInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView authorAvatarImage;

  /**
   * A TextSwitcher, not a TextView: its setText puts the text in its next child view and shows
   * that child, so callers go through the switcher.
   */
  @NonNull
  public final TextSwitcher description;

  @NonNull
  public final TextView nameLabel;

  public ViewAuthorInfoBinding(@NonNull ConstraintLayout rootView, @NonNull CircleImageView authorAvatarImage, @NonNull TextSwitcher description, @NonNull TextView nameLabel) {
    this.rootView = rootView;
    this.authorAvatarImage = authorAvatarImage;
    this.description = description;
    this.nameLabel = nameLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAuthorInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAuthorInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static ViewAuthorInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params; addView attaches when
    // asked and then needs a non-null parent.
    View root = inflater.inflate(R.layout.view_author_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAuthorInfoBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      id = R.id.author_avatar_image;
      CircleImageView authorAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (authorAvatarImage == null) {
        break missingId;
      }
      id = R.id.description;
      TextSwitcher description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }
      id = R.id.name_label;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }
      // Throws ClassCastException unless the layout root is a ConstraintLayout.
      return new ViewAuthorInfoBinding((ConstraintLayout) rootView, authorAvatarImage, description, nameLabel);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
