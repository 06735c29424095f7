/*
 * Emits a PlaybackStateMessage with true to signal that playback started.
 */
package com.zenvivex.mirelia.infrastructure.player

private suspend fun PlayerMediaSession.emitPlaybackStarted() {
    _messagesFlow.emit(PlayerMediaSession.PlaybackStateMessage(true))
}
