/*
 * Groups the custom ad dialog's views into final public fields so they can be reached from one
 * place. There is no inflate or bind here: the only way in is the public constructor. It stores
 * the views it is given, and getRoot returns the ConstraintLayout passed first.
 */
package com.zenvivex.mirelia.databinding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for R.layout.dialog_custom_ads (the in-house rewarded ad). RewardedVideoDialog
 * looks the children up itself and hands them in.
 */
public final class DialogCustomAdsBinding implements ViewBinding {
  /**
   * Whatever the caller passed as the first argument. No lookup or check confirms it is the parent
   * of the other views.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView adsRewardTimeoutLabel;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView headerLabel;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView subsPriceLabel;

  @NonNull
  public final TextView subsTitleLabel;

  @NonNull
  public final Button subscribeButton;

  @NonNull
  public final VideoView videoView;

  /**
   * Each argument goes to the field of the same position, and four of them are TextViews. Swapping
   * two of those compiles but shows text in the wrong view.
   */
  public DialogCustomAdsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView adsRewardTimeoutLabel, @NonNull ImageButton closeButton,
      @NonNull TextView headerLabel, @NonNull ImageView imageView,
      @NonNull ProgressBar progressBar, @NonNull TextView subsPriceLabel,
      @NonNull TextView subsTitleLabel, @NonNull Button subscribeButton,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.adsRewardTimeoutLabel = adsRewardTimeoutLabel;
    this.closeButton = closeButton;
    this.headerLabel = headerLabel;
    this.imageView = imageView;
    this.progressBar = progressBar;
    this.subsPriceLabel = subsPriceLabel;
    this.subsTitleLabel = subsTitleLabel;
    this.subscribeButton = subscribeButton;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
