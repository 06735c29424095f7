/*
 * Holds final references to the views of the player screen so callers can reach each one directly
 * instead of looking it up. The constructor only stores what it is given, with no checks, so a
 * null passed in stays null. The ads timer controls and the free-time bubble are kept as whole
 * nested bindings rather than as their separate views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ui.bubble.BubbleBinding;
import app.ui.timer.AdsTimerBinding;

import com.zenvivex.mirelia.ui.widgets.AccurateSeekBar;
import com.zenvivex.mirelia.ui.widgets.LoadingIndicator;

public final class PlayerViewHolder {

  public final ConstraintLayout root;
  public final LinearLayout adContainer;
  public final AdsTimerBinding controlsBinding;

  public final FrameLayout amazonAdContainer;
  public final ImageButton backButton;
  public final ImageButton backwardButton;
  public final ImageButton bookmarkButton;
  public final ImageButton chaptersButton;
  public final ImageView coverView;
  /**
   * Filled from the constructor's currentChapterLabel argument, so the chapter label is reached
   * under this name.
   */
  public final TextView titleText;
  public final TextView currentTimeLabel;

  /** The download button shows the download's progress, so it is reachable under both names. */
  public final LoadingIndicator loadingIndicator;
  public final LoadingIndicator downloadButton;
  public final ImageButton forwardButton;
  public final BubbleBinding freeTimeBubble;
  public final ImageButton nextChapterButton;
  public final ImageButton playToggleButton;
  public final ImageButton previousChapterButton;

  public final AccurateSeekBar progressSeekbar;
  public final TextView remainingTimeLabel;
  public final View separator;
  public final TextView speedButton;

  /**
   * The text Button and the ImageButton for the timer are separate fields, each stored as given.
   */
  public final Button timerButton;
  public final ImageButton timerImageButon;

  /**
   * Takes the views in the same order as the fields are declared, except that currentChapterLabel
   * fills titleText and the one download indicator argument fills both loadingIndicator and
   * downloadButton.
   */
  public PlayerViewHolder(
      ConstraintLayout root,
      LinearLayout adContainer,
      AdsTimerBinding controlsBinding,
      FrameLayout amazonAdContainer,
      ImageButton backButton,
      ImageButton backwardButton,
      ImageButton bookmarkButton,
      ImageButton chaptersButton,
      ImageView coverView,
      TextView currentChapterLabel,
      TextView currentTimeLabel,
      LoadingIndicator downloadButton,
      ImageButton forwardButton,
      BubbleBinding freeTimeBubble,
      ImageButton nextChapterButton,
      ImageButton playToggleButton,
      ImageButton previousChapterButton,
      AccurateSeekBar progressSeekbar,
      TextView remainingTimeLabel,
      View separator,
      TextView speedButton,
      Button timerButton,
      ImageButton timerImageButon
  ) {
    this.root = root;
    this.adContainer = adContainer;
    this.controlsBinding = controlsBinding;

    this.amazonAdContainer = amazonAdContainer;
    this.backButton = backButton;
    this.backwardButton = backwardButton;
    this.bookmarkButton = bookmarkButton;
    this.chaptersButton = chaptersButton;
    this.coverView = coverView;
    this.titleText = currentChapterLabel;
    this.currentTimeLabel = currentTimeLabel;

    // Both fields get the same object, so a change made through one name shows through the other.
    this.loadingIndicator = downloadButton;
    this.downloadButton = downloadButton;
    this.forwardButton = forwardButton;
    this.freeTimeBubble = freeTimeBubble;
    this.nextChapterButton = nextChapterButton;
    this.playToggleButton = playToggleButton;
    this.previousChapterButton = previousChapterButton;

    this.progressSeekbar = progressSeekbar;
    this.remainingTimeLabel = remainingTimeLabel;
    this.separator = separator;
    this.speedButton = speedButton;

    this.timerButton = timerButton;
    this.timerImageButon = timerImageButon;
  }
}
