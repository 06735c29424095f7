/*
 * Binds one collection card: an ImageStack for the covers and a TextView for the name, under a
 * ConstraintLayout root. The inflate overloads narrow to one implementation that inflates,
 * attaches only when asked and then binds. bind looks up the ImageStack first and the name second;
 * on the first absent child it throws a NullPointerException naming that resource, so a partial
 * binding is never returned.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.ui.widgets.ImageStack;
import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.item_horizontal_collection. One collection in a horizontal row: its covers stacked and its title.
 */
public final class ItemHorizontalCollectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageStack collectionImage;

  @NonNull
  public final TextView collectionName;

  public ItemHorizontalCollectionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageStack collectionImage, @NonNull TextView collectionName) {
    this.rootView = rootView;
    this.collectionImage = collectionImage;
    this.collectionName = collectionName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHorizontalCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHorizontalCollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static ItemHorizontalCollectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout root itself rather than parent; at this
    // point the parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.item_horizontal_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHorizontalCollectionBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      // findChildViewById is generic, so the ImageStack comes back typed with no cast written
      // here; a view of another type under this ID fails with ClassCastException at the
      // assignment.
      id = R.id.collection_image;
      ImageStack collectionImage = ViewBindings.findChildViewById(rootView, id);
      if (collectionImage == null) {
        break missingId;
      }
      id = R.id.collection_name;
      TextView collectionName = ViewBindings.findChildViewById(rootView, id);
      if (collectionName == null) {
        break missingId;
      }
      // ClassCastException is thrown here if the root is not a ConstraintLayout.
      return new ItemHorizontalCollectionBinding((ConstraintLayout) rootView, collectionImage, collectionName);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
