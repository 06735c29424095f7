package app.ui.bubble;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for R.layout.free_time_bubble, included in the player screen: the bubble
 * that offers free listening time.
 */
public final class BubbleBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout container;

  private BubbleBinding(@NonNull ConstraintLayout container) {
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return container;
  }

  @NonNull
  public static BubbleBinding bind(@NonNull View rootView) {
    return new BubbleBinding((ConstraintLayout) rootView);
  }
}
