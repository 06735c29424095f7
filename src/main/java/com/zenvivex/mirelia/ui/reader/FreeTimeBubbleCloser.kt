/*
 * Runnable that clears the activity's showingBubble flag, then closes the free-time bubble.
 */
package com.zenvivex.mirelia.ui.reader

class FreeTimeBubbleCloser(
    private val activity: ReaderActivity,
) : Runnable {
    override fun run() {
        activity.showingBubble = false
        activity.closeFreeTimeBubble()
    }
}
