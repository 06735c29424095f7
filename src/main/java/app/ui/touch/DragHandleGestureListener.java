/*
 * Gesture handling for a bottom sheet drag handle. Single taps go to the handle's own c routine,
 * and a double tap hides the sheet when the attached behavior has J set.
 */
package app.ui.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

public final class DragHandleGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final BottomSheetDragHandleView handle;

    public DragHandleGestureListener(BottomSheetDragHandleView view) {
        this.handle = view;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A handle that is not clickable returns false on down, so the detector reports the
        // gesture as unhandled.
        return handle.isClickable();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return handle.c();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        BottomSheetBehavior behavior = handle.c;
        if (behavior != null && behavior.J) {
            behavior.K(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }
        // With no behavior, or with J unset, the default listener's result, false, is returned.
        return super.onDoubleTap(e);
    }
}
