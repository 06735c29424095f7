/*
 * Consumes player messages and acts on two kinds. Each playing message launches
 * EmitPlaybackStartedCoroutine, starts a heartbeat timer when playing and stops it when not. An
 * end message broadcasts the position, and other messages are dropped.
 */
package com.zenvivex.mirelia.infrastructure.player

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PlayerMessageCollector(private val session: PlayerMediaSession) : FlowCollector<PlayerMediaSession.PlayerMessage> {

    override suspend fun emit(value: PlayerMediaSession.PlayerMessage) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: PlayerMediaSession.PlayerMessage) {
        when (event) {
            is PlayerMediaSession.PlayingMessage -> {
                session.mainScope.launch(block = EmitPlaybackStartedCoroutine(session))

                if (event.playing) {
                    // The null check keeps a single timer across repeated playing messages.
                    if (session.heartbeatTimer == null) {
                        session.heartbeatTimer = session.createHeartbeatTimer()
                    }
                } else {
                    // The timer is cancelled before the reference is dropped, since afterwards
                    // nothing could reach it.
                    session.heartbeatTimer?.cancel()
                    session.heartbeatTimer = null
                }
            }

            is PlayerMediaSession.PlaybackEndMessage -> {
                session.broadcastPositionChange()
            }

            else -> {
                // Ignore other messages
            }
        }
    }
}
