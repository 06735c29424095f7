/*
 * Sets the reader's ad container height to the measured height of a view, once, and saves that
 * height in preferences.
 */
package com.zenvivex.mirelia.ui.reader

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

class BannerLayoutRunnable(
   private val view: View,
   private val fragment: ReaderFragment,
) : Runnable {

   override fun run() {
      // compareAndSet lets only one run do the layout. If the view's height is still 0, the flag
      // is reset so a later run can retry.
      if (fragment.didLayoutBanner.compareAndSet(false, true)) {
         val measuredHeight = view.measuredHeight
         if (measuredHeight > 0) {
            val adContainer = fragment.binding?.adContainer
            if (adContainer != null) {
               val params = adContainer.layoutParams as ConstraintLayout.LayoutParams
               params.height = measuredHeight
               fragment.prefUtils.saveBannerHeight(measuredHeight)
               adContainer.layoutParams = params
            }
         } else {
            // Not measured yet; allow a later attempt.
            fragment.didLayoutBanner.set(false)
         }
      }
   }
}
