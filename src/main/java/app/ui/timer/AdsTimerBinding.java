/*
 * Wraps the ads-timer layout's root and its three children as typed fields for the player screen.
 * The constructor is private, so bind is the only way to build one.
 */
package app.ui.timer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;

/**
 * View binding for R.layout.layout_ads_timer, included in the player screen: the listening time
 * that ads bought and the button that adds more.
 */
public final class AdsTimerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final ImageView adsIcon;

  @NonNull
  public final TextView adsInfoText;

  @NonNull
  public final TextView addTimeButton;

  private AdsTimerBinding(@NonNull ConstraintLayout root, @NonNull ImageView adsIcon,
      @NonNull TextView adsInfoText, @NonNull TextView addTimeButton) {
    this.root = root;
    this.adsIcon = adsIcon;
    this.adsInfoText = adsInfoText;
    this.addTimeButton = addTimeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * bind looks up each child by id under rootView and casts the root to ConstraintLayout, which
   * throws ClassCastException if the layout's root is another type. The icon field comes from
   * R.id.timerIcon and the text field from R.id.timerText.
   */
  @NonNull
  public static AdsTimerBinding bind(@NonNull View rootView) {
    return new AdsTimerBinding((ConstraintLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.timerIcon),
        ViewBindings.findChildViewById(rootView, R.id.timerText),
        ViewBindings.findChildViewById(rootView, R.id.addTimeButton));
  }
}
