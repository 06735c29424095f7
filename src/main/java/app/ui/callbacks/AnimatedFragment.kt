/*
 * Base fragment that runs a pending mediaController Runnable once its fragment transition ends,
 * and adds the search menu to its view. Both animation hooks attach a kind-0 listener. At the end
 * of the transition that listener runs mediaController and clears it, unless
 * SubscriptionUtils.offerShown is set. The Runnable must therefore be assigned before the
 * transition ends.
 */
package app.ui.callbacks

import android.animation.Animator
import android.animation.AnimatorInflater
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

abstract class AnimatedFragment : Fragment() {
    var mediaController: Runnable? = null

    final override fun onCreateAnimation(
        transit: Int,
        enter: Boolean,
        nextAnim: Int,
    ): Animation? =
        if (nextAnim != 0) {
            AnimationUtils.loadAnimation(activity, nextAnim).apply {
                this?.setAnimationListener(FragmentAnimationListener(this@AnimatedFragment, 0))
            }
        } else {
            // With no animation resource, no listener is attached, so mediaController is not run
            // from here.
            null
        }

    final override fun onCreateAnimator(
        transit: Int,
        enter: Boolean,
        nextAnim: Int,
    ): Animator? =
        if (nextAnim != 0) {
            AnimatorInflater.loadAnimator(activity, nextAnim).apply {
                this?.addListener(FragmentAnimatorListener(this@AnimatedFragment, 0))
            }
        } else {
            null
        }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Menu provider kind 0 casts this fragment to AnimatedFragment. It follows the view
        // lifecycle, is active only while RESUMED, and is skipped when no activity is attached.
        activity?.addMenuProvider(
            FragmentMenuProvider(this, 0),
            viewLifecycleOwner,
            Lifecycle.State.RESUMED,
        )
    }
}
