/*
 * Base fragment that inflates the transaction's animation or animator itself so it can attach a
 * listener built from this fragment. A resource id of 0 returns null, so the fragment gets no
 * custom animation.
 */
package app.ui.callbacks

import android.animation.Animator
import android.animation.AnimatorInflater
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment

abstract class AnimatedFragment2 : Fragment() {
    /**
     * Set from outside, by ActivityFragmentCallbacks when the fragment attaches.
     */
    var sessionCallback: Runnable? = null

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (nextAnim != 0) {
            val anim = AnimationUtils.loadAnimation(activity, nextAnim)
            anim?.setAnimationListener(FragmentAnimationListener(this, 1))
            anim
        } else {
            null
        }
    }

    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        return if (nextAnim != 0) {
            val animator = AnimatorInflater.loadAnimator(activity, nextAnim)
            animator?.addListener(FragmentAnimatorListener(this, 1))
            animator
        } else {
            null
        }
    }
}
