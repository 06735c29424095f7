package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Hides [view] when its animation ends. Kind 1 removes it from the layout (GONE), any other kind
 * keeps its space (INVISIBLE).
 */
class HideViewListener(private val view: View, private val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = if (kind == 1) View.GONE else View.INVISIBLE
    }
}
