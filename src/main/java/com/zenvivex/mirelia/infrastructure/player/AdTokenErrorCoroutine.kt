/*
 * Shows the ad-token failure message, waits playerReleaseTimeout, then emits an ErrorMessage on
 * _messagesFlow.
 */
package com.zenvivex.mirelia.infrastructure.player

import com.zenvivex.mirelia.R
import kotlinx.coroutines.delay

private suspend fun PlayerMediaSession.adTokenError() {
    showPlaybackError(context.getString(R.string.failed_to_get_ad_token))
    delay(playerReleaseTimeout)
    _messagesFlow.emit(PlayerMediaSession.ErrorMessage())
}
