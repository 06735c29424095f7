/*
 * Binds a shelf layout with a title, a RecyclerView of books, an all-books label and an
 * empty-state label. The shorter inflate overloads default parent to null and attachToParent to
 * false before reaching the full form, and bind can also wrap an already inflated view. The
 * binding keeps direct references, so the view lookups run once, in bind; no other method here
 * searches the hierarchy.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.item_book_shelf. A titled shelf of books (reading now, listening now).
 */
public final class ItemBookShelfBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView allBooksLabel;

  @NonNull
  public final TextView emptyLabel;

  public ItemBookShelfBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleLabel, @NonNull RecyclerView recyclerView,
      @NonNull TextView allBooksLabel, @NonNull TextView emptyLabel) {
    this.rootView = rootView;
    this.titleLabel = titleLabel;
    this.recyclerView = recyclerView;
    this.allBooksLabel = allBooksLabel;
    this.emptyLabel = emptyLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookShelfBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookShelfBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static ItemBookShelfBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is kept out of the inflater call and done by addView instead, so the view returned
    // here is always the layout root and bind gets the right view.
    View root = inflater.inflate(R.layout.item_book_shelf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookShelfBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    missingId: {
      id = R.id.title_label;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }
      // recycler_view is searched for only among this root's descendants, so the same ID name in
      // another layout does not conflict.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }
      id = R.id.all_books_label;
      TextView allBooksLabel = ViewBindings.findChildViewById(rootView, id);
      if (allBooksLabel == null) {
        break missingId;
      }
      id = R.id.empty_label;
      TextView emptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyLabel == null) {
        break missingId;
      }
      // Runs only after all four lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new ItemBookShelfBinding((ConstraintLayout) rootView, titleLabel, recyclerView, allBooksLabel, emptyLabel);
    }
    String missingName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
