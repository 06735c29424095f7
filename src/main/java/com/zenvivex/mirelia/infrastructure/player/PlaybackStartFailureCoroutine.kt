/*
 * Handles a failed playback start: if shouldPlay is set it hands off to play; otherwise it shows
 * the ad-token error, waits, emits an ErrorMessage and clears playbackStarting.
 */
package com.zenvivex.mirelia.infrastructure.player

import androidx.media3.common.PlaybackException
import com.zenvivex.mirelia.R
import kotlinx.coroutines.delay

private suspend fun PlayerMediaSession.playbackStartFailure(shouldPlay: Boolean, e: PlaybackException?) {
    if (shouldPlay) {
        play(false, e)
        return
    }
    showPlaybackError(context.getString(R.string.failed_to_get_ad_token))
    delay(playerReleaseTimeout)
    _messagesFlow.emit(PlayerMediaSession.ErrorMessage())
    // The flag is cleared only on this path, after the ErrorMessage is emitted; the shouldPlay
    // path returns without touching it.
    playbackStarting.set(false)
}
