/*
 * View-animation listener that runs and then clears a fragment's pending Runnable when an
 * animation ends. Kind 0 uses AnimatedFragment.mediaController, and any other kind uses
 * AnimatedFragment2.sessionCallback.
 */
package app.ui.callbacks

import android.view.animation.Animation
import androidx.fragment.app.Fragment
import app.billing.SubscriptionUtils

class FragmentAnimationListener(
    private val fragment: Fragment,
    private val kind: Int,
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        when (kind) {
            0 -> {
                // The kind must match the fragment's class, or this cast throws
                // ClassCastException.
                val animatedFragment = fragment as AnimatedFragment
                // While offerShown is true, the Runnable is neither run nor cleared, so it stays
                // pending. Clearing it after a run keeps it from running twice.
                if (!SubscriptionUtils.offerShown) {
                    animatedFragment.mediaController?.run()
                    animatedFragment.mediaController = null
                }
            }

            else -> {
                val animatedFragment = fragment as AnimatedFragment2
                if (!SubscriptionUtils.offerShown) {
                    animatedFragment.sessionCallback?.run()
                    animatedFragment.sessionCallback = null
                }
            }
        }
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
