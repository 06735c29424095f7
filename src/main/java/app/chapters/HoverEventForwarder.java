/*
 * Hover listener that hands each event to the view's own onHoverEvent and always returns true,
 * marking the event as handled.
 */
package app.chapters;

import android.view.MotionEvent;
import android.view.View;

public final class HoverEventForwarder implements View.OnHoverListener {
    @Override
    public final boolean onHover(View view, MotionEvent motionEvent) {
        PlayerFragment.Companion companion = PlayerFragment.Companion;
        view.onHoverEvent(motionEvent);
        return true;
    }
}
