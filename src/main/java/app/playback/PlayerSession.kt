package app.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.PlaybackParameters
import app.ads.PlayerMode
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Routes local broadcasts with action "player.command" (the command name in the extra of the same
 * name) to the controller, for one book. The controller unregisters [commandReceiver] when the
 * book changes or the player resets.
 */
class PlayerSession(
    context: Context,
    val controller: MediaPlaybackController,
    val book: Book,
) {
    /** Set by the stop command; the service stops playback when it turns true. */
    val stopState = MutableStateFlow(false)
    val stopStateFlow = stopState.asStateFlow()

    val playingFlow = MutableStateFlow(false)

    val commandReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val command = intent.getStringExtra("player.command") ?: return
            when (command) {
                "player.stop" -> stopState.value = true
                "player.play_pause_toggle" -> controller.togglePlayPause(true)
                "player.play" -> controller.startPlayback(true)
                "player.seek" -> controller.seekTo(intent.getLongExtra("seconds", 0).toInt())
                "player.skip", "player.skip_backward" -> {
                    // The value is an offset in seconds from the current position; a backward skip
                    // carries a negative value.
                    val current = controller.getMediaController().currentPosition / 1000
                    controller.seekTo((current + intent.getLongExtra("seconds", 0)).toInt())
                }
                "player.next_chapter" -> controller.seekChapterRelative(1)
                "player.prev_chapter" -> controller.seekChapterRelative(-1)
                "player.force_pause" -> {
                    // Only a playing player is paused; depleted free time then asks for an ad.
                    if (controller.getMediaController().playWhenReady) {
                        controller.togglePlayPause(true)
                        if (intent.getBooleanExtra("free_seconds_depleted", false)) {
                            controller.playbackScope.launch { controller.adsManager.showAdsPrompt(PlayerMode.PLAYER) }
                        }
                    }
                }
                "player.speed" -> controller.getMediaController().setPlaybackParameters(
                    PlaybackParameters(intent.getFloatExtra("speed", 1f), 1f),
                )
                "player.set_chapters" -> {
                    // Only chapters of this session's book are applied.
                    val serviceBook = intent.getStringExtra("book")?.let { Book.fromJson2(it) } ?: return
                    val chapters = intent.getStringExtra("chapters")?.let { ChaptersListResponse.fromJson3(it) }
                    if (chapters != null && book.id == serviceBook.id) {
                        controller.chapters = chapters
                    }
                }
            }
        }
    }

    init {
        LocalBroadcastManager.getInstance(context).registerReceiver(commandReceiver, IntentFilter("player.command"))
    }
}
