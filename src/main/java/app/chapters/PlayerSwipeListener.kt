package app.chapters

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Touches on the player screen's free space: a downward swipe longer than the fragment's
 * swipeThreshold, more down than sideways, closes the player as the back button does.
 */
class PlayerSwipeListener(private val fragment: PlayerFragment) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                fragment.touchStartX = event.rawX
                fragment.touchStartY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.rawX - fragment.touchStartX
                val dy = event.rawY - fragment.touchStartY
                if (dy > fragment.swipeThreshold && dy > abs(dx)) {
                    fragment.activity?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    view.performClick()
                }
            }
        }
        return true
    }
}
