/*
 * Binds the twenty-six required children of the fragment_player layout to typed final fields under
 * a ConstraintLayout root. Two of these children are included sub-layouts, each wrapped in its own
 * binding class. inflate creates the tree and calls bind. bind looks each id up below the root and
 * converts the two included roots through LayoutAdsTimerBinding.bind and
 * FreeTimeBubbleBinding.bind as soon as they are found. It then builds the instance from all the
 * parts. If any lookup returns null, control leaves the labeled block and a NullPointerException
 * names that id.
 */
package com.zenvivex.mirelia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenvivex.mirelia.R;
import com.zenvivex.mirelia.ui.widgets.AccurateSeekBar;
import com.zenvivex.mirelia.ui.widgets.LoadingIndicator;

public final class FragmentPlayerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout adContainer;

  /**
   * Holds a nested binding rather than a view. It is built from the view found at
   * ads_timer_layout, and the children of the included layout are reached through this object.
   */
  @NonNull
  public final LayoutAdsTimerBinding adsTimerLayout;

  @NonNull
  public final FrameLayout amazonAdContainer;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton backwardButton;

  @NonNull
  public final ImageButton bookmarkButton;

  @NonNull
  public final LinearLayout buttonsView;

  @NonNull
  public final ImageButton chaptersButton;

  @NonNull
  public final LinearLayout controlsView;

  /**
   * A CardView wraps the cover. coverContainer and coverView are both required, so removing the
   * card from the layout makes bind fail even if the image stays.
   */
  @NonNull
  public final CardView coverContainer;

  @NonNull
  public final ImageView coverView;

  @NonNull
  public final TextView currentChapterLabel;

  @NonNull
  public final TextView currentTimeLabel;

  /**
   * Declared as the app's LoadingIndicator widget, so bind needs that class at download_button;
   * any other view type there throws ClassCastException on assignment.
   */
  @NonNull
  public final LoadingIndicator downloadButton;

  @NonNull
  public final ImageButton forwardButton;

  /**
   * Like adsTimerLayout, this is a nested binding built from the view at free_time_bubble rather
   * than the raw view.
   */
  @NonNull
  public final FreeTimeBubbleBinding freeTimeBubble;

  @NonNull
  public final ImageButton nextChapterButton;

  @NonNull
  public final ImageButton playToggleButton;

  @NonNull
  public final ImageButton previousChapterButton;

  /**
   * Typed as the app's AccurateSeekBar, so the layout must use that widget at progress_seekbar.
   */
  @NonNull
  public final AccurateSeekBar progressSeekbar;

  @NonNull
  public final TextView remainingTimeLabel;

  @NonNull
  public final ConstraintLayout seekbarContainer;

  @NonNull
  public final View separator;

  /**
   * speed_button only needs to be a TextView. The field type is what bind checks, so the layout
   * can use any TextView subclass there.
   */
  @NonNull
  public final TextView speedButton;

  /**
   * timerButton is a Button and timerImageButon is an ImageButton. They are separate views with
   * separate ids, and both are required.
   */
  @NonNull
  public final Button timerButton;

  /**
   * The field name follows the id timer_image_buton, and bind refers to R.id.timer_image_buton by
   * name, so renaming the id in the layout means changing that reference too.
   */
  @NonNull
  public final ImageButton timerImageButon;

  /**
   * Private; it takes twenty-seven arguments in the order bind passes them, root first. Swapping
   * two arguments of the same type, such as the ImageButtons, would still compile but bind the
   * wrong views.
   */
  private FragmentPlayerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout adContainer, @NonNull LayoutAdsTimerBinding adsTimerLayout,
      @NonNull FrameLayout amazonAdContainer, @NonNull ImageButton backButton,
      @NonNull ImageButton backwardButton, @NonNull ImageButton bookmarkButton,
      @NonNull LinearLayout buttonsView, @NonNull ImageButton chaptersButton,
      @NonNull LinearLayout controlsView, @NonNull CardView coverContainer,
      @NonNull ImageView coverView, @NonNull TextView currentChapterLabel,
      @NonNull TextView currentTimeLabel, @NonNull LoadingIndicator downloadButton,
      @NonNull ImageButton forwardButton, @NonNull FreeTimeBubbleBinding freeTimeBubble,
      @NonNull ImageButton nextChapterButton, @NonNull ImageButton playToggleButton,
      @NonNull ImageButton previousChapterButton, @NonNull AccurateSeekBar progressSeekbar,
      @NonNull TextView remainingTimeLabel, @NonNull ConstraintLayout seekbarContainer,
      @NonNull View separator, @NonNull TextView speedButton, @NonNull Button timerButton,
      @NonNull ImageButton timerImageButon) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adsTimerLayout = adsTimerLayout;
    this.amazonAdContainer = amazonAdContainer;
    this.backButton = backButton;
    this.backwardButton = backwardButton;
    this.bookmarkButton = bookmarkButton;
    this.buttonsView = buttonsView;
    this.chaptersButton = chaptersButton;
    this.controlsView = controlsView;
    this.coverContainer = coverContainer;
    this.coverView = coverView;
    this.currentChapterLabel = currentChapterLabel;
    this.currentTimeLabel = currentTimeLabel;
    this.downloadButton = downloadButton;
    this.forwardButton = forwardButton;
    this.freeTimeBubble = freeTimeBubble;
    this.nextChapterButton = nextChapterButton;
    this.playToggleButton = playToggleButton;
    this.previousChapterButton = previousChapterButton;
    this.progressSeekbar = progressSeekbar;
    this.remainingTimeLabel = remainingTimeLabel;
    this.seekbarContainer = seekbarContainer;
    this.separator = separator;
    this.speedButton = speedButton;
    this.timerButton = timerButton;
    this.timerImageButon = timerImageButon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root with its concrete ConstraintLayout type, narrowing the View return type of
    // ViewBinding.getRoot.
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root comes back detached and its layout_ attributes are not
    // applied until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach false returns the layout root while still letting
    // the parent shape its layout params. The addView below then attaches it, which needs a
    // non-null parent whenever attachToParent is true.
    @NonNull View view = inflater.inflate(R.layout.fragment_player, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  @SuppressWarnings("ConstantConditions")
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
        // Each required child is looked up in order; the first missing id is reported.
        int id;
        missingId: {
            // findChildViewById searches the descendants of rootView, not rootView itself, so
            // every id here must belong to a view inside the root.
            id = R.id.ad_container;
            LinearLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }
            id = R.id.ads_timer_layout;
            // Found as a plain View because the included layout is bound through its own binding
            // class rather than stored as a widget field.
            View adsTimerLayout = ViewBindings.findChildViewById(rootView, id);
            if (adsTimerLayout == null) {
                break missingId;
            }
            // The included root is converted right after its null check, before later ids are
            // looked up. An exception thrown inside LayoutAdsTimerBinding.bind is not caught here
            // and propagates as is, rather than going through the missing-id path below.
            LayoutAdsTimerBinding binding_adsTimerLayout = LayoutAdsTimerBinding.bind(adsTimerLayout);
            id = R.id.amazon_ad_container;
            FrameLayout amazonAdContainer = ViewBindings.findChildViewById(rootView, id);
            if (amazonAdContainer == null) {
                break missingId;
            }
            id = R.id.back_button;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }
            id = R.id.backward_button;
            ImageButton backwardButton = ViewBindings.findChildViewById(rootView, id);
            if (backwardButton == null) {
                break missingId;
            }
            id = R.id.bookmark_button;
            ImageButton bookmarkButton = ViewBindings.findChildViewById(rootView, id);
            if (bookmarkButton == null) {
                break missingId;
            }
            id = R.id.buttons_view;
            LinearLayout buttonsView = ViewBindings.findChildViewById(rootView, id);
            if (buttonsView == null) {
                break missingId;
            }
            id = R.id.chapters_button;
            ImageButton chaptersButton = ViewBindings.findChildViewById(rootView, id);
            if (chaptersButton == null) {
                break missingId;
            }
            id = R.id.controls_view;
            LinearLayout controlsView = ViewBindings.findChildViewById(rootView, id);
            if (controlsView == null) {
                break missingId;
            }
            id = R.id.coverContainer;
            CardView coverContainer = ViewBindings.findChildViewById(rootView, id);
            if (coverContainer == null) {
                break missingId;
            }
            id = R.id.cover_view;
            ImageView coverView = ViewBindings.findChildViewById(rootView, id);
            if (coverView == null) {
                break missingId;
            }
            id = R.id.current_chapter_label;
            TextView currentChapterLabel = ViewBindings.findChildViewById(rootView, id);
            if (currentChapterLabel == null) {
                break missingId;
            }
            id = R.id.current_time_label;
            TextView currentTimeLabel = ViewBindings.findChildViewById(rootView, id);
            if (currentTimeLabel == null) {
                break missingId;
            }
            id = R.id.download_button;
            LoadingIndicator downloadButton = ViewBindings.findChildViewById(rootView, id);
            if (downloadButton == null) {
                break missingId;
            }
            id = R.id.forward_button;
            ImageButton forwardButton = ViewBindings.findChildViewById(rootView, id);
            if (forwardButton == null) {
                break missingId;
            }
            id = R.id.free_time_bubble;
            View freeTimeBubble = ViewBindings.findChildViewById(rootView, id);
            if (freeTimeBubble == null) {
                break missingId;
            }
            // Same pattern as the ads timer: the view is checked for null, then passed to
            // FreeTimeBubbleBinding.bind, whose own exceptions are not routed through missingId.
            FreeTimeBubbleBinding binding_freeTimeBubble = FreeTimeBubbleBinding.bind(freeTimeBubble);
            id = R.id.next_chapter_button;
            ImageButton nextChapterButton = ViewBindings.findChildViewById(rootView, id);
            if (nextChapterButton == null) {
                break missingId;
            }
            id = R.id.play_toggle_button;
            ImageButton playToggleButton = ViewBindings.findChildViewById(rootView, id);
            if (playToggleButton == null) {
                break missingId;
            }
            id = R.id.previous_chapter_button;
            ImageButton previousChapterButton = ViewBindings.findChildViewById(rootView, id);
            if (previousChapterButton == null) {
                break missingId;
            }
            id = R.id.progress_seekbar;
            AccurateSeekBar progressSeekbar = ViewBindings.findChildViewById(rootView, id);
            if (progressSeekbar == null) {
                break missingId;
            }
            id = R.id.remaining_time_label;
            TextView remainingTimeLabel = ViewBindings.findChildViewById(rootView, id);
            if (remainingTimeLabel == null) {
                break missingId;
            }
            id = R.id.seekbar_container;
            ConstraintLayout seekbarContainer = ViewBindings.findChildViewById(rootView, id);
            if (seekbarContainer == null) {
                break missingId;
            }
            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }
            id = R.id.speed_button;
            TextView speedButton = ViewBindings.findChildViewById(rootView, id);
            if (speedButton == null) {
                break missingId;
            }
            id = R.id.timer_button;
            Button timerButton = ViewBindings.findChildViewById(rootView, id);
            if (timerButton == null) {
                break missingId;
            }
            id = R.id.timer_image_buton;
            ImageButton timerImageButon = ViewBindings.findChildViewById(rootView, id);
            if (timerImageButon == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. Both nested bindings are passed in place
            // of their views, and the root must be a ConstraintLayout or this cast throws
            // ClassCastException.
            return new FragmentPlayerBinding((ConstraintLayout) rootView, adContainer,
                    binding_adsTimerLayout, amazonAdContainer, backButton, backwardButton,
                    bookmarkButton, buttonsView, chaptersButton, controlsView, coverContainer,
                    coverView, currentChapterLabel, currentTimeLabel, downloadButton, forwardButton,
                    binding_freeTimeBubble, nextChapterButton, playToggleButton,
                    previousChapterButton, progressSeekbar, remainingTimeLabel, seekbarContainer,
                    separator, speedButton, timerButton, timerImageButon);
        }
        // If free_time_bubble is absent, the checks from ad_container through forward_button pass
        // and id becomes R.id.free_time_bubble. Its null check then breaks out, so that name is
        // reported and next_chapter_button onward is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        // For example, a missing speed button gives "Missing required view with ID:
        // com.zenvivex.mirelia:id/speed_button".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
