/*
 * Keeps the view steady on screen while the keyboard inset animates. onStart records the view's
 * screen Y, onEnd offsets the view by the distance it moved, and onProgress eases the stored
 * offset toward zero as the animation advances.
 */
package app.ui.touch;

import android.view.View;

import animation.AnimationMath;

import com.google.android.gms.internal.ads.ux2;

import insetsanimation.AnimationCallback;

import java.util.List;

import windowinsets.InsetsAnimation;
import windowinsets.WindowInsetsData;

/** Moves the view along with an animating keyboard inset. */
public final class BottomSheetInsetsCallback extends AnimationCallback {
    public final View view;
    public final int[] screenLocation = new int[2];
    public int startY;
    public int translationY;

    public BottomSheetInsetsCallback(View view) {
        this.view = view;
    }

    @Override
    public void onPrepare(InsetsAnimation animation) {
        // Clearing the translation first means the screen position read in onStart does not
        // include any earlier offset.
        view.setTranslationY(0f);
    }

    @Override
    public void onStart(InsetsAnimation animation) {
        view.getLocationOnScreen(screenLocation);
        startY = screenLocation[1];
    }

    @Override
    public WindowInsetsData onProgress(
            WindowInsetsData insets,
            List<InsetsAnimation> runningAnimations
    ) {
        // Only the first running animation with the IME bit drives the translation; all other
        // inset animations are ignored.
        for (InsetsAnimation anim : runningAnimations) {
            // 8 = IME insets type
            if ((anim.impl.getTypeMask() & 8) != 0) {
                float translation = AnimationMath.lerp(
                        translationY,
                        0,
                        anim.impl.getInterpolatedFraction()
                );
                view.setTranslationY(translation);
                break;
            }
        }
        return insets;
    }

    @Override
    public ux2 onEnd(
            InsetsAnimation animation,
            ux2 bounds
    ) {
        view.getLocationOnScreen(screenLocation);
        // Example: a start Y of 800 and an end Y of 500 give a translationY of 300, which draws
        // the view 300 px below its laid-out position.
        translationY = startY - screenLocation[1];
        view.setTranslationY(translationY);
        return bounds;
    }
}
