/*
 * Suspend helpers acting on a playback controller or profile screen. After a tokens-loaded
 * broadcast, playback either starts or shows an error and emits a stop message after a delay. Two
 * smaller helpers emit a playing-state message or pass a push-notification setting to the user.
 */
package app.playback

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import app.login.ProfileFragment
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.delay

internal suspend fun loadAdToken(
    owner: MediaPlaybackController,
    enabled: Boolean
) {
    // Sent in both branches, before playback starts or the error is shown.
    LocalBroadcastManager.getInstance(owner.context).sendBroadcast(Intent("playerTokensLoaded"))
    if (enabled) {
        owner.startPlayback(false, null)
    } else {
        owner.showPlaybackError(owner.context.getString(R.string.failed_to_get_ad_token))
        // Wait before signalling the stop so the error can be shown
        delay(owner.retryDelayMillis)
        owner.eventChannel.emit(StopMessage())
    }
}

internal suspend fun emitPlaying(
    owner: MediaPlaybackController,
    enabled: Boolean
) {
    owner.eventChannel.emit(PlayingMessage(enabled))
}

internal suspend fun updatePushNotifications(
    owner: ProfileFragment,
    enabled: Boolean
) {
    owner.user.setPushNotificationsEnabled(enabled)
}
