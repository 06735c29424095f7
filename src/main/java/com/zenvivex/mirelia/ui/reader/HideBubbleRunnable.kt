/*
 * Clears the fragment's bubble flag, then closes the free-time bubble.
 */
package com.zenvivex.mirelia.ui.reader

class HideBubbleRunnable(
   private val fragment: ReaderFragment,
) : Runnable {

   override fun run() {
      fragment.showingBubble = false
      fragment.closeFreeTimeBubble()
   }
}
