/*
 * Broadcast receiver that lets a RewardedVideoDialog react to purchase events. A nonzero event
 * code stops playback and dismisses the dialog. Zero restarts the dialog's player if it is paused
 * and restarts the countdown from resumeMillis.
 */
package app.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.TimeUnit

internal class PurchaseEventReceiver(
    private val dialog: RewardedVideoDialog,
    private val event: Int
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (event != 0) {
            dialog.stopRewardPlayback()
        } else {
            try {
                dialog.player?.let {
                    if (!it.isPlaying) {
                        it.start()
                    }
                }
            } catch (ignored: IllegalStateException) {
                // player is not in a playable state
            }

            // resumeMillis is truncated to whole seconds, so 4999 ms restarts a 4-second
            // countdown.
            dialog.startCountdown(TimeUnit.MILLISECONDS.toSeconds(dialog.resumeMillis))
        }
    }
}
