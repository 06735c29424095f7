package app.reader

/**
 * Runs on the main thread for the reader. Kind 0 starts the free-time flow when a page is blocked
 * until an ad; kind 1 closes the reader (the engine's "close", or a subscription that changed
 * while reading); any other kind is the timed hide of the free-time bubble, which clears the
 * showing flag first so that the hide takes effect.
 */
class HideBubbleRunnable(private val reader: ReaderFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (!reader.isAdded) return
        when (kind) {
            0 -> ReaderClickListener(reader, 1).onClick(null)
            1 -> reader.parentFragmentManager.popBackStack()
            else -> {
                reader.isBubbleShowing = false
                reader.hideAdsBubble()
            }
        }
    }
}
