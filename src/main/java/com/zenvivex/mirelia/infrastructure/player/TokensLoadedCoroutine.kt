/*
 * Broadcasts locally that player tokens loaded, then either starts playback or shows the ad-token
 * error and emits an ErrorMessage after playerReleaseTimeout.
 */
package com.zenvivex.mirelia.infrastructure.player

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.R
import kotlinx.coroutines.delay

private suspend fun PlayerMediaSession.tokensLoaded(playImmediately: Boolean) {
    // The broadcast is sent on both paths, before playImmediately is checked.
    val intent = Intent("playerTokensLoaded")
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

    if (playImmediately) {
        play(false, null)
        return
    }
    showPlaybackError(context.getString(R.string.failed_to_get_ad_token))
    delay(playerReleaseTimeout)
    _messagesFlow.emit(PlayerMediaSession.ErrorMessage())
}
