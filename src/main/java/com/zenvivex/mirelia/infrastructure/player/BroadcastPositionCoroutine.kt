/*
 * Broadcasts the position change, runs the timer check, then emits the controller's current
 * position as progress.
 */
package com.zenvivex.mirelia.infrastructure.player

private suspend fun PlayerMediaSession.broadcastPosition() {
    broadcastPositionChange()
    checkTimer()
    _messagesFlow.emit(PlayerMediaSession.PlaybackProgressMessage(mediaController.currentPosition))
}
