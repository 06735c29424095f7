/*
 * Broadcast receiver whose integer kind picks one of three reactions on a session manager. Kind 0
 * launches RestartSuspendLambda(0) on the manager's scope when the intent's id matches the current
 * book. Kind 1 launches RestartSuspendLambda(1) when a subscription is active or the controller is
 * playing. Any other kind calls togglePlayPause(true) when the controller's state counts as
 * playing.
 */
package app.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.launch

class PlaybackReceiver(private val host: PlaybackSessionManager, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (this.kind) {
            0 -> {
                if (intent != null) {
                    // A missing id extra reads as 0, so it matches only a book whose id is 0.
                    val intExtra = intent.getIntExtra("id", 0)
                    val manager = this.host
                    if (intExtra == manager.book.id) {
                        manager.scope.launch { RestartSuspendLambda(0, manager).invoke(this) }
                    }
                }
            }
            1 -> {
                val manager = this.host
                if (manager.user.prefUtils.isSubscriptionActive || manager.mediaSession.getMediaController().isPlaying) {
                    manager.scope.launch { RestartSuspendLambda(1, manager).invoke(this) }
                }
            }
            else -> {
                val player = this.host.mediaSession
                val mediaController = player.getMediaController()
                val playbackState = mediaController.playbackState
                val playing: Boolean
                // State 1 maps to false, 2 always to true, 3 to the controller's isPlaying and any
                // other value to false.
                if (playbackState != 1) {
                    if (playbackState == 2) {
                        playing = true
                    } else if (playbackState == 3) {
                        playing = mediaController.isPlaying
                    } else {
                        playing = false
                    }
                } else {
                    playing = false
                }
                if (playing) {
                    player.togglePlayPause(true)
                }
            }
        }
    }
}
