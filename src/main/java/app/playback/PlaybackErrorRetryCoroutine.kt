/*
 * Asks the player wrapper to recover from a playback error; on success the resulting state is
 * prepared on the player scope, and on failure the exception goes to handlePlayerError.
 */
package app.playback

import androidx.media3.common.PlaybackException
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import kotlinx.coroutines.withContext

suspend fun PlaybackErrorRetryCoroutine(
    error: PlaybackException,
    player: MediaPlaybackController,
    ignored: Boolean
) {
    // runCatching captures any exception from handlePlaybackError so it can be passed on with the
    // original error.
    val result = runCatching {
        player.getPlayerWrapper().handlePlaybackError(error)
    }
    if (result.isSuccess) {
        val playerState = result.getOrThrow()
        // prepareItem runs in the player scope's coroutine context.
        withContext(player.playerScope.coroutineContext) {
            player.prepareItem(playerState)
        }
    }
    val exception = result.exceptionOrNull()
    if (exception != null) {
        player.handlePlayerError(exception, ignored, error)
    }
}
