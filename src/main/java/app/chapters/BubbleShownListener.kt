package app.chapters

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.runnables.TaskDispatcher

/**
 * Ends the player's ads info bubble showing: the bubble stays for five seconds, then hides itself
 * (TaskDispatcher 11), as the reader's bubble does.
 */
class BubbleShownListener(private val fragment: PlayerFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.hideBubbleRunnable = TaskDispatcher(11, fragment).also {
            fragment.handler?.postDelayed(it, 5000)
        }
    }
}
