/*
 * Turns player callbacks into session playback states, progress saves, retries and messages on the
 * session's message flow. A change in playing either sets PLAYING or reruns the state handler, and
 * each state change ends with a player-state broadcast. READY resets the retry counter. A pause at
 * READY saves progress unless audio focus loss caused it. Errors retry the same stream while the
 * counter allows and the network is up, then try an alternative stream, and otherwise report the
 * error.
 */
package com.zenvivex.mirelia.infrastructure.player

import android.support.v4.media.session.PlaybackStateCompat
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import kotlinx.coroutines.launch
import progress.BookProgressSaver

class PlayerListener(private val session: PlayerMediaSession) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            session.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
            session.broadcastPlayerState()
        } else if (session.mediaController.playbackState != Player.STATE_ENDED) {
            onPlaybackStateChanged(session.mediaController.playbackState)
        }

        // Emitted for both true and false, so the collector can start or stop its heartbeat.
        session.mainScope.launch {
            session._messagesFlow.emit(PlayerMediaSession.PlayingMessage(isPlaying))
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                // Buffering is shown as buffering only if playback is wanted; otherwise it is
                // shown as paused.
                if (session.mediaController.playWhenReady) {
                    session.updatePlaybackState(PlaybackStateCompat.STATE_BUFFERING)
                } else {
                    session.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
                }
            }

            Player.STATE_READY -> {
                // Reaching READY restores the full retry budget for later errors.
                session.retryCounter.set(0)
                if (session.mediaController.playWhenReady) {
                    session.acquireLocks()
                    session.wasPlaying = true
                    session.pausedOnAudioFocusLoss = false
                    session.updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                } else {
                    // A pause from audio focus loss keeps wasPlaying and skips the save, so the
                    // flag still says playback was active.
                    if (!session.pausedOnAudioFocusLoss) {
                        session.wasPlaying = false
                        session.mainScope.launch {
                            BookProgressSaver.saveProgress(
                                session.book,
                                false,
                                session.apiInterface,
                                session.context
                            )
                        }
                    }
                    session.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
                }
            }

            Player.STATE_ENDED -> {
                val lastPosition = session.mediaController.currentPosition
                // Ending with no known position or duration does nothing.
                if (lastPosition > 0 && session.mediaController.duration > 0) {
                    session.mainScope.launch {
                        // Duration is read again inside the coroutine. At 50000 of 60000 ms it
                        // emits the position as progress, and at 60000 of 60000 it finishes
                        // playback.
                        if (lastPosition < session.mediaController.duration) {
                            session._messagesFlow.emit(PlayerMediaSession.PlaybackProgressMessage(lastPosition))
                        } else {
                            session.finishPlayback()
                        }
                    }
                }
            }

            Player.STATE_IDLE -> {
                session.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
                session.mainScope.launch {
                    BookProgressSaver.saveProgress(
                        session.book,
                        false,
                        session.apiInterface,
                        session.context
                    )
                }
            }

            else -> {
                session.updatePlaybackState(PlaybackStateCompat.STATE_NONE)
            }
        }

        // Runs after every branch, including the ENDED branch, whose own work runs later in the
        // coroutine.
        session.broadcastPlayerState()
    }

    override fun onPlayerError(error: PlaybackException) {
        val isConnected =
            session.networkHelper.isConnected(false)
        // Takes the value before the increment. With maxRetryCount 2, the counts 0, 1 and 2 retry
        // the same stream, and count 3 moves on.
        val currentRetryCount = session.retryCounter.getAndIncrement()
        when {
            currentRetryCount <= session.maxRetryCount && isConnected -> {
                session.retry(error, false)
            }

            // The alternative stream is tried only after plain retries are used up and only while
            // connected.
            session.contentLoader.isAlternativeStreamAvailable() && isConnected -> {
                session.retry(error, true)
            }

            else -> {
                // Reached when offline or when no retry option is left.
                session.mainScope.launch {
                    session._messagesFlow.emit(PlayerMediaSession.ErrorMessage())
                }
                session.showPlaybackError(error.localizedMessage)
            }
        }
    }
}
