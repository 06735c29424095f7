/*
 * Holds a direct reference to the remote books screen's single required child, a
 * StatefulRecycleLayout, under a FrameLayout root. inflate builds the tree and passes its root to
 * bind, which returns a binding only when that child is found and otherwise throws naming it.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout;

import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.remote_books_fragment. Every child is required, and the root must be a FrameLayout.
 */
public final class RemoteBooksFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final StatefulRecycleLayout remoteBooksStatefulLayout;

  private RemoteBooksFragmentBinding(@NonNull FrameLayout rootView, @NonNull StatefulRecycleLayout remoteBooksStatefulLayout) {
    this.rootView = rootView;
    this.remoteBooksStatefulLayout = remoteBooksStatefulLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoteBooksFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoteBooksFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; addView attaches when asked
    // and needs a non-null parent then.
    View root = inflater.inflate(R.layout.remote_books_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoteBooksFragmentBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    // With one child the labeled block has a single exit: a null lookup leaves id at
    // remote_books_stateful_layout and reaches the throw.
    missingId: {
      id = R.id.remote_books_stateful_layout;
      StatefulRecycleLayout remoteBooksStatefulLayout = ViewBindings.findChildViewById(rootView, id);
      if (remoteBooksStatefulLayout == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout root is a FrameLayout.
      return new RemoteBooksFragmentBinding((FrameLayout) rootView, remoteBooksStatefulLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
