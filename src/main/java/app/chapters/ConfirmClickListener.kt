package app.chapters

import android.content.DialogInterface

/**
 * The "not now" button of the player's full-access dialog: playback goes on as playBook was
 * called, with the same [ignoreObserver] and [ignoreOpenAds].
 */
class ConfirmClickListener(
    private val fragment: PlayerFragment,
    private val ignoreObserver: Boolean,
    private val ignoreOpenAds: Boolean,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.playBook(ignoreObserver, ignoreOpenAds)
    }
}
