package com.zenvivex.mirelia.infrastructure.player

import androidx.media3.common.PlaybackException
import com.zenvivex.mirelia.R
import kotlinx.coroutines.delay

class PlayerModule {
    /**
     * Reports the failed ad token, waits and asks for a reload.
     */
    private suspend fun adTokenRetry() {
        showPlaybackError(context.getString(R.string.failed_to_get_ad_token))

        delay(retryInterval)
        eventFlow.emit(ReloadMessage())
    }

    /**
     * Handles playback error with retry logic.
     */
    private suspend fun playbackErrorRecovery(skipAds: Boolean, error: PlaybackException) {
        // With skipAds set, the error goes to playWithAds and the method returns at once, so no
        // error message, delay or reload follows.
        if (skipAds) {
            playWithAds(false, error)
            return
        }

        showPlaybackError(context.getString(R.string.failed_to_get_ad_token))

        delay(retryInterval)
        eventFlow.emit(ReloadMessage())
        // The loading flag is cleared only after the delay and the reload message.
        sourceLoading.set(false)
    }
}
