/*
 * Holds the book page's root plus seventeen child views in single-letter public fields, all filled
 * once by bind. The one- and two-argument inflate overloads both forward to the three-argument
 * one. That method inflates R.layout.fragment_book without attaching it, attaches it to the parent
 * only on request, and delegates to bind. bind walks the ids in a fixed order from age_label to
 * similar_recycle_view. It either returns a complete binding or throws naming the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.ui.widgets.FavoriteButton;
import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.fragment_book. The book page. The fields keep the single-letter names that BookFragment uses, in constructor order: a is the root, b to r follow the layout's ids alphabetically.
 */
public final class FragmentBookBinding implements ViewBinding {
  /**
   * Returned by getRoot. Field a holds the same object, so both names reach one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /** The root again, under the name BookFragment reads. */
  @NonNull
  public final ConstraintLayout a;

  @NonNull
  public final TextView b;

  @NonNull
  public final TextView c;

  @NonNull
  public final ImageView d;

  @NonNull
  public final TextView e;

  @NonNull
  public final TextSwitcher f;

  @NonNull
  public final TextView g;

  @NonNull
  public final FavoriteButton h;

  @NonNull
  public final TextView i;

  @NonNull
  public final TextView j;

  @NonNull
  public final TextView k;

  @NonNull
  public final LinearLayout l;

  @NonNull
  public final RecyclerView m;

  @NonNull
  public final LinearLayout n;

  @NonNull
  public final RecyclerView o;

  @NonNull
  public final TextView p;

  @NonNull
  public final LinearLayout q;

  @NonNull
  public final RecyclerView r;

  /**
   * There is no separate argument for a. The constructor copies rootView into both rootView and a,
   * so the two can never differ.
   */
  public FragmentBookBinding(@NonNull ConstraintLayout rootView, @NonNull TextView b, @NonNull TextView c, @NonNull ImageView d, @NonNull TextView e, @NonNull TextSwitcher f, @NonNull TextView g, @NonNull FavoriteButton h, @NonNull TextView i, @NonNull TextView j, @NonNull TextView k, @NonNull LinearLayout l, @NonNull RecyclerView m, @NonNull LinearLayout n, @NonNull RecyclerView o, @NonNull TextView p, @NonNull LinearLayout q, @NonNull RecyclerView r) {
    this.rootView = rootView;
    this.a = rootView;
    this.b = b;
    this.c = c;
    this.d = d;
    this.e = e;
    this.f = f;
    this.g = g;
    this.h = h;
    this.i = i;
    this.j = j;
    this.k = k;
    this.l = l;
    this.m = m;
    this.n = n;
    this.o = o;
    this.p = p;
    this.q = q;
    this.r = r;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBookBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    // This form never attaches. A parent given here only supplies layout params during inflation.
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static FragmentBookBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached and attaching afterwards keeps root as the layout's own root.
    // LayoutInflater would instead return the parent when it attaches.
    View root = inflater.inflate(R.layout.fragment_book, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBookBinding bind(@NonNull View rootView) {
    // The first missing child is reported by its resource name.
    int id;
    // Each lookup first sets id, so breaking out at any point leaves id naming the view that was
    // not found.
    missingId: {
      id = R.id.age_label;
      // Each local is named after the field it fills, and the constructor call below passes them
      // in the same b-to-r order as the lookups.
      TextView b = ViewBindings.findChildViewById(rootView, id);
      if (b == null) {
        break missingId;
      }
      id = R.id.author;
      TextView c = ViewBindings.findChildViewById(rootView, id);
      if (c == null) {
        break missingId;
      }
      id = R.id.book_image;
      ImageView d = ViewBindings.findChildViewById(rootView, id);
      if (d == null) {
        break missingId;
      }
      id = R.id.book_title;
      TextView e = ViewBindings.findChildViewById(rootView, id);
      if (e == null) {
        break missingId;
      }
      id = R.id.description;
      TextSwitcher f = ViewBindings.findChildViewById(rootView, id);
      if (f == null) {
        break missingId;
      }
      id = R.id.duration;
      TextView g = ViewBindings.findChildViewById(rootView, id);
      if (g == null) {
        break missingId;
      }
      id = R.id.favorite;
      // findChildViewById returns the declared type through an unchecked cast. The view with id
      // favorite must therefore be a FavoriteButton or a subclass, or this assignment throws
      // ClassCastException.
      FavoriteButton h = ViewBindings.findChildViewById(rootView, id);
      if (h == null) {
        break missingId;
      }
      id = R.id.floating_play_button;
      // The view with id floating_play_button must be a TextView or a subclass, because the cast
      // to the declared type happens on this assignment.
      TextView i = ViewBindings.findChildViewById(rootView, id);
      if (i == null) {
        break missingId;
      }
      id = R.id.publisher;
      TextView j = ViewBindings.findChildViewById(rootView, id);
      if (j == null) {
        break missingId;
      }
      id = R.id.readers;
      TextView k = ViewBindings.findChildViewById(rootView, id);
      if (k == null) {
        break missingId;
      }
      id = R.id.recommendations_holder;
      LinearLayout l = ViewBindings.findChildViewById(rootView, id);
      if (l == null) {
        break missingId;
      }
      id = R.id.recommendations_recycle_view;
      RecyclerView m = ViewBindings.findChildViewById(rootView, id);
      if (m == null) {
        break missingId;
      }
      id = R.id.series_holder;
      LinearLayout n = ViewBindings.findChildViewById(rootView, id);
      if (n == null) {
        break missingId;
      }
      id = R.id.series_recycle_view;
      RecyclerView o = ViewBindings.findChildViewById(rootView, id);
      if (o == null) {
        break missingId;
      }
      id = R.id.similar_header_label;
      TextView p = ViewBindings.findChildViewById(rootView, id);
      if (p == null) {
        break missingId;
      }
      id = R.id.similar_holder;
      LinearLayout q = ViewBindings.findChildViewById(rootView, id);
      if (q == null) {
        break missingId;
      }
      id = R.id.similar_recycle_view;
      RecyclerView r = ViewBindings.findChildViewById(rootView, id);
      if (r == null) {
        break missingId;
      }
      // Reached only when all seventeen children were found. The root cast still fails with
      // ClassCastException when the root is not a ConstraintLayout.
      return new FragmentBookBinding((ConstraintLayout) rootView, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r);
    }
    // For example, if series_holder is missing, the twelve lookups before it succeeded and the
    // message names series_holder by its full resource name.
    String missingName = rootView.getResources().getResourceName(id);
    // Thrown at bind time, so no binding is ever built with a null child field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
