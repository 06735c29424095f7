/*
 * Holds the resume playback overlay's two buttons, start-progress bar, its FrameLayout container
 * and remove-ads label, under a ConstraintLayout root. Both inflate overloads create the layout
 * and call bind. bind finds the five children by ID one after another and builds the holder
 * through the private constructor. A missing child ends bind with a NullPointerException naming
 * its resource, and a root of another type ends it with a ClassCastException.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;


import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.dialog_resume_playback_overlay. Every child is required, and the root must be a ConstraintLayout.
 */
public final class DialogResumePlaybackOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button playButton;

  @NonNull
  public final ProgressBar playbackStartProgress;

  @NonNull
  public final FrameLayout progressBarContainer;

  @NonNull
  public final TextView removeAdsLabel;

  @NonNull
  public final Button watchAdsButton;

  private DialogResumePlaybackOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull Button playButton, @NonNull ProgressBar playbackStartProgress, @NonNull FrameLayout progressBarContainer, @NonNull TextView removeAdsLabel, @NonNull Button watchAdsButton) {
    this.rootView = rootView;
    this.playButton = playButton;
    this.playbackStartProgress = playbackStartProgress;
    this.progressBarContainer = progressBarContainer;
    this.removeAdsLabel = removeAdsLabel;
    this.watchAdsButton = watchAdsButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a detached overlay with no parent for LayoutParams. The caller decides where to add
   * getRoot().
   */
  @NonNull
  public static DialogResumePlaybackOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogResumePlaybackOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root. parent, if given,
    // supplies its LayoutParams, and addView below needs it to be non-null.
    View root = inflater.inflate(R.layout.dialog_resume_playback_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogResumePlaybackOverlayBinding bind(@NonNull View rootView) {
    // The first missing child, in this order, is named in the exception below.
    int id;
    // Every lookup shares one exit: break jumps to the throw with id still holding the last ID
    // tried. For example, if play_button and playback_start_progress exist but
    // progress_bar_container does not, id is R.id.progress_bar_container and the last two IDs are
    // never searched.
    missingId: {
      id = R.id.play_button;
      Button playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playback_start_progress;
      ProgressBar playbackStartProgress = ViewBindings.findChildViewById(rootView, id);
      if (playbackStartProgress == null) {
        break missingId;
      }

      id = R.id.progress_bar_container;
      FrameLayout progressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressBarContainer == null) {
        break missingId;
      }

      id = R.id.remove_ads_label;
      TextView removeAdsLabel = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsLabel == null) {
        break missingId;
      }

      id = R.id.watch_ads_button;
      Button watchAdsButton = ViewBindings.findChildViewById(rootView, id);
      if (watchAdsButton == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root cast comes after them.
      return new DialogResumePlaybackOverlayBinding((ConstraintLayout) rootView, playButton, playbackStartProgress, progressBarContainer, removeAdsLabel, watchAdsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
