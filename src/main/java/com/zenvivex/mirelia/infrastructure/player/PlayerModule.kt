/*
 * PlayerModule wraps each suspend step of playback in a small private class that holds a reference
 * back to the module and exposes invoke(), so a step can be built with its arguments and run
 * later. Several steps talk back through the module's eventFlow: the error handlers show a
 * message, wait retryDelayMs, then emit ReloadMessage. PlaybackTimerCollector consumes
 * PlayerMessage values and keeps at most one progress timer alive in the shared progressTimer
 * field. The remaining steps forward to module methods or to BookLoader using the module's
 * context, apiInterface and book.
 */
package com.zenvivex.mirelia.infrastructure.player

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.source.MediaSource
import books.BookLoader
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.FirebaseExperiment
import com.zenvivex.mirelia.infrastructure.player.stream.EmptyStreamSourceException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class PlayerModule {

    // Starts or stops the progress timer as the playing state changes.
    private class PlaybackTimerCollector(val module: PlayerModule) : FlowCollector<PlayerMessage> {
        override suspend fun emit(value: PlayerMessage) = handleEvent(value)

        /**
         * PlayingMessage(true) starts a timer, PlayingMessage(false) stops it, PlaybackEndMessage
         * broadcasts the position once more, and any other message is ignored.
         */
        private fun handleEvent(event: PlayerMessage) {
            when (event) {
                is PlayingMessage -> {
                    if (event.isPlaying) {
                        // This null check means repeated isPlaying=true messages reuse the running
                        // timer instead of starting a second one.
                        if (module.progressTimer == null) {
                            module.progressTimer = module.startProgressTimer()
                        }
                    } else {
                        module.progressTimer?.cancel()
                        // Clearing the field after cancelling lets the null check above start a
                        // fresh timer on the next isPlaying=true message.
                        module.progressTimer = null
                    }
                }
                is PlaybackEndMessage -> module.broadcastPosition()
                else -> {}
            }
        }
    }

    private class InitialPositionEmitter(val module: PlayerModule) {
        /**
         * It broadcasts the position, runs one progress tick, then emits a progress message
         * carrying the player's current position.
         */
        suspend operator fun invoke() {
            module.broadcastPosition()
            module.onProgressTick()
            module.eventFlow.emit(PlaybackProgressMessage(module.player.currentPosition))
        }
    }

    private class TokensLoadedNotifier(val module: PlayerModule, val isSuccess: Boolean) {
        suspend operator fun invoke() {
            // The broadcast is sent whether or not the tokens loaded, before branching on
            // isSuccess.
            LocalBroadcastManager.getInstance(module.context).sendBroadcast(Intent("playerTokensLoaded"))
            if (isSuccess) {
                module.playWithAds(false, null)
            } else {
                // On failure it follows the same show, wait, reload sequence as
                // AdTokenErrorHandler.
                module.showPlaybackError(module.context.getString(R.string.failed_to_get_ad_token))
                delay(module.retryDelayMs)
                module.eventFlow.emit(ReloadMessage())
            }
        }
    }

    private class PlayingStateEmitter(val module: PlayerModule, val isPlaying: Boolean) {
        suspend operator fun invoke() {
            module.eventFlow.emit(PlayingMessage(isPlaying = isPlaying))
        }
    }

    private class PlaybackBookLoader(val module: PlayerModule) {
        suspend operator fun invoke() {
            // PlaybackBookPreloader below makes this exact call with the same arguments.
            BookLoader.load(module.book, false, module.apiInterface, module.context)
        }
    }

    private class PlaybackBookPreloader(val module: PlayerModule) {
        suspend operator fun invoke() {
            BookLoader.load(module.book, false, module.apiInterface, module.context)
        }
    }

    private class RefreshEmitter(val module: PlayerModule) {
        suspend operator fun invoke() {
            module.eventFlow.emit(ReloadMessage())
        }
    }

    private class SourcePreparer(val module: PlayerModule, val source: MediaSource) {
        suspend operator fun invoke() {
            module.loadMediaSource(source)
        }
    }

    private class StreamErrorHandler(val error: Throwable, val module: PlayerModule) {
        suspend operator fun invoke() {
            // Only EmptyStreamSourceException gets a specific message; any other error passes null
            // to showPlaybackError.
            val message = if (error is EmptyStreamSourceException) {
                module.context.getString(R.string.stream_source_is_empty)
            } else {
                null
            }
            module.showPlaybackError(message)
            delay(module.retryDelayMs)
            module.eventFlow.emit(ReloadMessage())
        }
    }

    private class AdTokenErrorHandler(val module: PlayerModule) {
        suspend operator fun invoke() {
            module.showPlaybackError(module.context.getString(R.string.failed_to_get_ad_token))
            delay(module.retryDelayMs)
            module.eventFlow.emit(ReloadMessage())
        }
    }

    private class NoResponseErrorHandler(val module: PlayerModule) {
        suspend operator fun invoke() {
            module.showPlaybackError(module.context.getString(R.string.no_response_from_server))
            delay(module.retryDelayMs)
            module.eventFlow.emit(ReloadMessage())
        }
    }

    // Sends the experiment to the server and remembers it locally once accepted.
    private class ExperimentSaver(val module: PlayerModule, val key: String, val id: String) {
        suspend operator fun invoke() {
            val response = module.apiInterface.saveExperiment(FirebaseExperiment(key, id))

            // isSuccess is checked first, so getOrThrow cannot throw here; the key is stored only
            // when the call succeeded and the response reports success.
            if (response.isSuccess && response.getOrThrow().isSuccessful) {
                module.sharedPreferencesUtils.release2(key)
            }
        }
    }

    private class DelayedSeeker(val module: PlayerModule, val position: Int) {
        suspend operator fun invoke() {
            module.seekToPosition(position)
        }
    }

    private class PlaybackErrorHandler(val module: PlayerModule, val error: PlaybackException) {
        suspend operator fun invoke() {
            module.playWithAds(false, error)
        }
    }

    /**
     * Reports the failed ad token, waits and asks for a reload.
     */
    private suspend fun adTokenRetry() {
        // It shows the same message as AdTokenErrorHandler, but the wait uses retryInterval
        // instead of retryDelayMs.
        showPlaybackError(context.getString(R.string.failed_to_get_ad_token))

        delay(retryInterval)
        eventFlow.emit(ReloadMessage())
    }

    /**
     * Handles playback error with retry logic.
     */
    private suspend fun playbackErrorRecovery(skipAds: Boolean, error: PlaybackException) {
        // With skipAds set, the error goes straight to playWithAds(false, error) and the method
        // returns without showing a message or scheduling a reload.
        if (skipAds) {
            playWithAds(false, error)
            return
        }

        showPlaybackError(context.getString(R.string.failed_to_get_ad_token))

        delay(retryInterval)
        eventFlow.emit(ReloadMessage())
        // sourceLoading is cleared only after the reload message is emitted; the skipAds branch
        // returns before this line and leaves it unchanged.
        sourceLoading.set(false)
    }
}
