/*
 * Listens to media source load events for a player session. A completed load may request the
 * player rewarded ad once enough is buffered. A failed load is reported to tracking with the
 * current user and book.
 */
package com.zenvivex.mirelia.infrastructure.player

import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import com.zenvivex.mirelia.infrastructure.ads.AdsManager
import java.io.IOException

private class ContentLoaderListener(private val session: PlayerMediaSession) : MediaSourceEventListener {
    override fun onLoadCompleted(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
    ) {
        // Once the buffer is full, the player's ad can be requested
        if (session.configHelper.isAdPreloadEnabled() && session.mediaController.totalBufferedDuration >= session.maxBufferMs) {
            // Runs on every completed load while buffered duration stays at or above maxBufferMs
            // and preload is enabled, so more than one request can be made; the two false flags
            // are passed as they stand.
            session.adsManager.tryShowRewardedAd(AdsManager.RewardedAdType.PLAYER, false, false)
        }
    }

    override fun onLoadError(
        windowIndex: Int,
        mediaPeriodId: MediaSource.MediaPeriodId?,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        // Load errors are tracked only while a book is set; with no book the error is dropped, and
        // canceled loads are tracked like any other.
        session.book?.let {
            val bookId = it.id
            // A null exception message is reported as "Unknown error" so tracking always receives
            // a string.
            val errorMessage = error.message ?: "Unknown error"
            session.trackingUtils.trackLoadError(errorMessage, session.user, bookId)
        }
    }
}
