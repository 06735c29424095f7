/*
 * Binds an author row, giving callers typed fields for the avatar, the name label, the book-count
 * label and the RecyclerView of books. Every inflate overload funnels into the three-argument one,
 * which inflates without attaching, optionally adds the root to the parent, then calls bind. bind
 * looks up the four children in a fixed order and builds the binding only when all are found;
 * otherwise it throws, naming the first absent ID.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * View binding for R.layout.item_author. An author row: avatar, name, book count and a shelf of the author's books.
 */
public final class ItemAuthorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView authorAvatarImage;

  @NonNull
  public final TextView authorNameLabel;

  @NonNull
  public final RecyclerView booksPlate;

  @NonNull
  public final TextView numberOfBooksLabel;

  public ItemAuthorBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView authorAvatarImage, @NonNull TextView authorNameLabel, @NonNull RecyclerView booksPlate, @NonNull TextView numberOfBooksLabel) {
    this.rootView = rootView;
    this.authorAvatarImage = authorAvatarImage;
    this.authorNameLabel = authorNameLabel;
    this.booksPlate = booksPlate;
    this.numberOfBooksLabel = numberOfBooksLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAuthorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAuthorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static ItemAuthorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false, a non-null parent is used only to build layout parameters for the
    // root; a null parent leaves the root without them.
    View root = inflater.inflate(R.layout.item_author, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAuthorBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      // id is assigned before each lookup, so when a check breaks out of the block, id still holds
      // the ID that was not found. Example: if the avatar and name are found but books_plate is
      // absent, the break leaves id at R.id.books_plate and the message names it.
      id = R.id.author_avatar_image;
      CircleImageView authorAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (authorAvatarImage == null) {
        break missingId;
      }
      id = R.id.author_name_label;
      TextView authorNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (authorNameLabel == null) {
        break missingId;
      }
      id = R.id.books_plate;
      RecyclerView booksPlate = ViewBindings.findChildViewById(rootView, id);
      if (booksPlate == null) {
        break missingId;
      }
      id = R.id.number_of_books_label;
      TextView numberOfBooksLabel = ViewBindings.findChildViewById(rootView, id);
      if (numberOfBooksLabel == null) {
        break missingId;
      }
      // Reached only when all four lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ItemAuthorBinding((LinearLayout) rootView, authorAvatarImage, authorNameLabel, booksPlate, numberOfBooksLabel);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
