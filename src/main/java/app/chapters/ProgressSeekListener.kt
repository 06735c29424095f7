/*
 * Handles drags on the playback seek bar. While the thumb is held, it raises fragment.isRestored
 * so position updates are ignored and previews the chosen position. On release it broadcasts one
 * seek command, and only this last step commits the pending value and then clears it.
 */
package app.chapters

import android.content.Intent
import android.widget.SeekBar
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcasts
import com.zenvivex.mirelia.infrastructure.player.PlayerService

class ProgressSeekListener(private val fragment: PlayerFragment) : SeekBar.OnSeekBarChangeListener {

    // Position chosen by the user while dragging; -1 when there is no pending seek.
    private var lastProgress = -1

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user changes made during a drag are kept; changes made by code pass through without
        // effect.
        if (fromUser && fragment.isRestored) {
            lastProgress = progress
            fragment.updateProgress(
                fragment.book!!.duration, lastProgress, false
            )
            fragment.viewModel.updateSeekProgress(lastProgress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        fragment.isRestored = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        fragment.isRestored = false
        // A touch with no movement leaves lastProgress at -1, so no seek is sent.
        if (lastProgress >= 0) {
            LocalBroadcasts.getInstance(seekBar.context).sendBroadcast(
                Intent("player.command").apply {
                    putExtra("player.command", "player.seek")
                    putExtra("book", fragment.book!!.toJson2())
                    putExtra("seconds", lastProgress.toLong())
                }
            )
            fragment.updateProgress(
                fragment.book!!.duration, lastProgress, false
            )
            fragment.viewModel.updateSeekProgress(lastProgress)
            // When the service is not running, the position is also saved through booksManager,
            // stamped with the clock's current time.
            if (!PlayerService.isRunning()) {
                fragment.booksManager.recordProgress(
                    fragment.book!!.id,
                    lastProgress,
                    fragment.clock.currentTimeMillis(),
                    true
                )
            }
            lastProgress = -1
        }
    }
}
