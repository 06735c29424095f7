/*
 * Animator counterpart of FragmentAnimationListener. On end, kind 0 runs and clears
 * AnimatedFragment.mediaController, and any other kind runs and clears
 * AnimatedFragment2.sessionCallback. Both are skipped while SubscriptionUtils.offerShown is set.
 */
package app.ui.callbacks

import android.animation.Animator
import androidx.fragment.app.Fragment
import app.billing.SubscriptionUtils

class FragmentAnimatorListener(
    private val fragment: Fragment,
    private val kind: Int,
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                val animatedFragment = fragment as AnimatedFragment
                if (!SubscriptionUtils.offerShown) {
                    animatedFragment.mediaController?.run()
                    animatedFragment.mediaController = null
                }
            }

            else -> {
                // Any kind other than 0 requires an AnimatedFragment2, or this cast throws
                // ClassCastException.
                val animatedFragment = fragment as AnimatedFragment2
                if (!SubscriptionUtils.offerShown) {
                    animatedFragment.sessionCallback?.run()
                    animatedFragment.sessionCallback = null
                }
            }
        }
    }

    /**
     * Cancel does nothing itself, because a cancelled Animator still calls onAnimationEnd, which
     * handles the callback.
     */
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
