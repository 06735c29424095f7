/*
 * Handles a playback position update: a position before the media duration is published as an
 * event, and reaching the duration runs end-of-book cleanup. The second function stores the last
 * promo display time.
 */
package app.playback

import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import kotlinx.coroutines.launch
import app.billing.ContentType
import app.billing.SubscriptionRepository as PromoSettings

suspend fun PlaybackTimeoutCoroutine(
    timeMs: Long,
    player: MediaPlaybackController
) {
    val controllerWrapper = player.getMediaController()
    val duration = controllerWrapper.duration

    // Example: with duration 60000, timeMs 59999 emits a position event, while 60000 runs the end
    // branch.
    if (timeMs < duration) {
        player.eventChannel.emit(PlaybackPositionEvent(timeMs))
    } else {
        // Playback reached the end of the book
        player.shouldResumeOnFocusGain = false
        player.pausedByFocusLoss = false
        val wifiLock = player.wifiLock.value
        // The lock is built without setReferenceCounted(false), so releasing it while not held
        // would throw.
        if (wifiLock.isHeld) {
            wifiLock.release()
        }
        // The end message is sent from a separately launched coroutine, so the steps below do not
        // wait for it.
        player.playerScope.launch {
            // The book played to its end.
            player.currentBook?.let { player.eventChannel.emit(PlaybackEndMessage(it.id)) }
        }
        player.updateServiceState(1)
        player.currentBook?.let {
            player.trackingUtils.logBookFinished(it.id, ContentType.AUDIOBOOKS)
        }
    }
}

suspend fun SavePromoTimestampCoroutine(
    params: PromoSettings,
    newValue: Long
) {
    // The value is written under the last_promo_show_timestamp key of the repository's params.
    params.params.setLong("last_promo_show_timestamp", newValue)
}
