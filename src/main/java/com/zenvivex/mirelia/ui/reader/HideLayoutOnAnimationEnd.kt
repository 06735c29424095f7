/*
 * When an animation ends, sets the given layout to GONE, so it is hidden and takes no space in the
 * layout.
 */
package com.zenvivex.mirelia.ui.reader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class HideLayoutOnAnimationEnd internal constructor(
   private val layout: ConstraintLayout,
) : AnimatorListenerAdapter() {

   override fun onAnimationEnd(animation: Animator) {
      super.onAnimationEnd(animation)
      layout.visibility = View.GONE
   }
}
