/*
 * Binds the reader_fragment layout to typed fields so callers can reach its views without looking
 * them up by id. Both inflate overloads end in bind, which finds each required child under the
 * root, wraps the ads timer and free time bubble includes in their own bindings, and builds an
 * immutable holder. If any child is absent, bind throws and names that id. The root is cast to
 * ConstraintLayout without a check.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

public final class ReaderFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final LayoutAdsTimerBinding adsTimerLayout;

  @NonNull
  public final FrameLayout amazonAdContainer;

  @NonNull
  public final FreeTimeBubbleBinding freeTimeBubble;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final FrameLayout loadingIndicatorHolder;

  /**
   * Private, so instances come only from bind, and only once every view has been found.
   */
  private ReaderFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adContainer,
      @NonNull LayoutAdsTimerBinding adsTimerLayout, @NonNull FrameLayout amazonAdContainer,
      @NonNull FreeTimeBubbleBinding freeTimeBubble, @NonNull ProgressBar loadingIndicator,
      @NonNull FrameLayout loadingIndicatorHolder) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adsTimerLayout = adsTimerLayout;
    this.amazonAdContainer = amazonAdContainer;
    this.freeTimeBubble = freeTimeBubble;
    this.loadingIndicator = loadingIndicator;
    this.loadingIndicatorHolder = loadingIndicatorHolder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params from the XML are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and then added by hand, because inflate with attach
    // set to true returns the parent, not the layout root that bind needs. If attachToParent is
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.reader_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out with id still holding the id that
    // failed, so the code after the block can report it.
    missingId: {
      id = R.id.ad_container;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.ads_timer_layout;
      View adsTimerLayout = ViewBindings.findChildViewById(rootView, id);
      if (adsTimerLayout == null) {
        break missingId;
      }
      // The nested bind does its own lookups and can throw on its own if the included layout lacks
      // a required view.
      LayoutAdsTimerBinding binding_adsTimerLayout = LayoutAdsTimerBinding.bind(adsTimerLayout);

      id = R.id.amazon_ad_container;
      FrameLayout amazonAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (amazonAdContainer == null) {
        break missingId;
      }

      id = R.id.free_time_bubble;
      View freeTimeBubble = ViewBindings.findChildViewById(rootView, id);
      if (freeTimeBubble == null) {
        break missingId;
      }
      FreeTimeBubbleBinding binding_freeTimeBubble = FreeTimeBubbleBinding.bind(freeTimeBubble);

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.loadingIndicatorHolder;
      FrameLayout loadingIndicatorHolder = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicatorHolder == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ReaderFragmentBinding((ConstraintLayout) rootView, adContainer,
          binding_adsTimerLayout, amazonAdContainer, binding_freeTimeBubble, loadingIndicator,
          loadingIndicatorHolder);
    }
    // getResourceName gives the package:type/entry form, so a missing loadingIndicator yields a
    // message ending in id/loadingIndicator with the package prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
