/*
 * Shows a playback error for a throwable, waits playerReleaseTimeout, then emits an ErrorMessage
 * on _messagesFlow.
 */
package com.zenvivex.mirelia.infrastructure.player

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.player.stream.EmptyStreamSourceException
import kotlinx.coroutines.delay

private suspend fun PlayerMediaSession.showPlaybackErrorDelayed(e: Throwable) {
    // Only EmptyStreamSourceException gets its own message; any other throwable passes null to
    // showPlaybackError.
    val error = if (e is EmptyStreamSourceException) {
        context.getString(R.string.stream_source_is_empty)
    } else {
        null
    }
    showPlaybackError(error)
    delay(playerReleaseTimeout)
    _messagesFlow.emit(PlayerMediaSession.ErrorMessage())
}
