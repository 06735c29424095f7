/*
 * Binds a plate that groups a genre's books: a LinearLayout root holding an all-books label, a
 * RecyclerView of books, a genre name and a group name. Callers normally go through inflate, whose
 * shorter overloads supply a null parent and no attachment before the full overload inflates and
 * calls bind. bind resolves each child once by ID and either returns a binding with every field
 * set or throws, so no field is left null.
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

/**
 * View binding for R.layout.item_genre_books_plate. A subgenre with a shelf of its books.
 */
public final class ItemGenreBooksPlateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView allBooks;

  @NonNull
  public final RecyclerView booksPlate;

  @NonNull
  public final TextView genreName;

  @NonNull
  public final TextView groupName;

  public ItemGenreBooksPlateBinding(@NonNull LinearLayout rootView, @NonNull TextView allBooks, @NonNull RecyclerView booksPlate, @NonNull TextView genreName, @NonNull TextView groupName) {
    this.rootView = rootView;
    this.allBooks = allBooks;
    this.booksPlate = booksPlate;
    this.genreName = genreName;
    this.groupName = groupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGenreBooksPlateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGenreBooksPlateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static ItemGenreBooksPlateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating without attachment and then calling addView keeps the returned view equal to the
    // layout root, which bind casts.
    View root = inflater.inflate(R.layout.item_genre_books_plate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGenreBooksPlateBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      // The lookups run all_books, books_plate, genre_name, group_name, and id tracks the current
      // one so a failed check leaves it set for the message. Example: if only group_name is
      // absent, three lookups pass and the fourth breaks with id set to R.id.group_name.
      id = R.id.all_books;
      TextView allBooks = ViewBindings.findChildViewById(rootView, id);
      if (allBooks == null) {
        break missingId;
      }
      id = R.id.books_plate;
      RecyclerView booksPlate = ViewBindings.findChildViewById(rootView, id);
      if (booksPlate == null) {
        break missingId;
      }
      id = R.id.genre_name;
      TextView genreName = ViewBindings.findChildViewById(rootView, id);
      if (genreName == null) {
        break missingId;
      }
      id = R.id.group_name;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }
      // The LinearLayout cast throws ClassCastException if the root is another type.
      return new ItemGenreBooksPlateBinding((LinearLayout) rootView, allBooks, booksPlate, genreName, groupName);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
