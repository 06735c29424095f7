/*
 * Reacts to an ad token outcome after a playback error: it either restarts playback or shows a
 * failure message, waits, emits a StopMessage and clears the handled flag.
 */
package app.playback

import androidx.media3.common.PlaybackException
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

suspend fun AdTokenCoroutine(
    error: PlaybackException,
    player: MediaPlaybackController,
    ignored: Boolean
) {
    // PlaybackErrorCoroutine passes the requestAdToken result here, with null turned into false.
    if (ignored) {
        player.startPlayback(false, error)
    } else {
        val context = player.context
        player.showPlaybackError(context.getString(R.string.failed_to_get_ad_token))
        val delayMs = player.retryDelayMillis
        delay(delayMs)
        val stopMessageEvent = StopMessage()
        player.eventChannel.emit(stopMessageEvent)
        // The flag is cleared last, after the delay and the StopMessage emission.
        player.errorHandled.set(false)
    }
}
