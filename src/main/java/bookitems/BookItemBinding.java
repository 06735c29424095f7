/*
 * Binds the item_book row layout: the root plus seven children, each looked up by id and held as a
 * typed field. The inflate overloads fill in a null parent and false for attaching, inflate
 * unattached and pass the root to bind. bind either builds the binding with every child present or
 * throws, naming the first one missing. The constructor is public, so a binding can also be built
 * from views already at hand.
 */
package bookitems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.ui.widgets.FavoriteButton;
import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.item_book. A book row: cover, title, authors, favourite button, progress and finished marks.
 */
public final class BookItemBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as rootLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The root again, under the name the view holders read. */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FavoriteButton favoriteButton;

  @NonNull
  public final ImageView finishedMarker;

  @NonNull
  public final ImageView finishedBorder;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView authorLabel;

  /**
   * No checks happen here: the views are stored as given, and the same root fills both rootView
   * and rootLayout.
   */
  public BookItemBinding(@NonNull ConstraintLayout rootView, @NonNull FavoriteButton favoriteButton, @NonNull ImageView finishedMarker, @NonNull ImageView finishedBorder, @NonNull ProgressBar progress, @NonNull ImageView coverImage, @NonNull TextView titleLabel, @NonNull TextView authorLabel) {
    this.rootView = rootView;
    this.rootLayout = rootView;
    this.favoriteButton = favoriteButton;
    this.finishedMarker = finishedMarker;
    this.finishedBorder = finishedBorder;
    this.progress = progress;
    this.coverImage = coverImage;
    this.titleLabel = titleLabel;
    this.authorLabel = authorLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static BookItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is used only for layout params. With attachToParent true the root is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookItemBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    // Children are looked up in a fixed order: favorite, finished_marker, finished_border,
    // progress, cover_image, title_label, author_label. If the first three are found but progress
    // is null, the break leaves id at R.id.progress and only that name reaches the exception; the
    // later children are never looked up.
    missingId: {
      id = R.id.favorite;
      FavoriteButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }
      id = R.id.finished_marker;
      ImageView finishedMarker = ViewBindings.findChildViewById(rootView, id);
      if (finishedMarker == null) {
        break missingId;
      }
      id = R.id.finished_border;
      ImageView finishedBorder = ViewBindings.findChildViewById(rootView, id);
      if (finishedBorder == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }
      id = R.id.title_label;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }
      id = R.id.author_label;
      TextView authorLabel = ViewBindings.findChildViewById(rootView, id);
      if (authorLabel == null) {
        break missingId;
      }
      // Reached only after all seven lookups succeed. The cast to ConstraintLayout throws if the
      // root is another view type.
      return new BookItemBinding((ConstraintLayout) rootView, favoriteButton, finishedMarker, finishedBorder, progress, coverImage, titleLabel, authorLabel);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
