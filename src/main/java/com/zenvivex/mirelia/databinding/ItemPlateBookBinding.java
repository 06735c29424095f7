/*
 * Binds a book plate: cover, title, author, favorite button, finished border and marker, a
 * guideline and a progress bar, all under a ConstraintLayout root. The root is stored twice, as
 * rootView for getRoot and as the public rootLayout, so both names reach the same object. The
 * inflate overloads converge on one that inflates, optionally attaches and calls bind. bind
 * resolves the eight children in a fixed order and throws on the first one missing.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.ui.widgets.FavoriteButton;
import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.item_plate_book. A book plate in a horizontal shelf.
 */
public final class ItemPlateBookBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /** The root again, under the name the view holders read. */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView authorNameLabel;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final FavoriteButton favoriteButton;

  @NonNull
  public final ImageView finishedBorder;

  @NonNull
  public final ImageView finishedMarker;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ProgressBar progress;

  public ItemPlateBookBinding(@NonNull ConstraintLayout rootView, @NonNull TextView authorNameLabel, @NonNull ImageView coverImage, @NonNull TextView titleLabel, @NonNull FavoriteButton favoriteButton, @NonNull ImageView finishedBorder, @NonNull ImageView finishedMarker, @NonNull Guideline guideline, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    // Both final fields take the same argument, so rootLayout and getRoot always refer to one
    // view.
    this.rootLayout = rootView;
    this.authorNameLabel = authorNameLabel;
    this.coverImage = coverImage;
    this.titleLabel = titleLabel;
    this.favoriteButton = favoriteButton;
    this.finishedBorder = finishedBorder;
    this.finishedMarker = finishedMarker;
    this.guideline = guideline;
    this.progress = progress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlateBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlateBookBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static ItemPlateBookBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root; attachment, if requested,
    // happens through addView on the next lines.
    View root = inflater.inflate(R.layout.item_plate_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlateBookBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      id = R.id.author_name_label;
      TextView authorNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (authorNameLabel == null) {
        break missingId;
      }
      // Field names do not always match IDs: coverImage comes from book_image, titleLabel from
      // book_title and favoriteButton from favorite, so searching the layout by field name will
      // not find the ID.
      id = R.id.book_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }
      id = R.id.book_title;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }
      id = R.id.favorite;
      FavoriteButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }
      id = R.id.finished_border;
      ImageView finishedBorder = ViewBindings.findChildViewById(rootView, id);
      if (finishedBorder == null) {
        break missingId;
      }
      id = R.id.finished_marker;
      ImageView finishedMarker = ViewBindings.findChildViewById(rootView, id);
      if (finishedMarker == null) {
        break missingId;
      }
      // The Guideline is looked up like every other child and is just as required; a layout
      // without it fails here.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }
      // progress is the last check, so getting past it means all eight children were found.
      // Example: if finished_marker were absent, the checks for guideline and progress would not
      // run and the message would name finished_marker.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // The cast throws ClassCastException when the root is not a ConstraintLayout.
      return new ItemPlateBookBinding((ConstraintLayout) rootView, authorNameLabel, coverImage, titleLabel, favoriteButton, finishedBorder, finishedMarker, guideline, progress);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
