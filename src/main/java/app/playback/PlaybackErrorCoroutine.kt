/*
 * Routes a playback error either to the retry path or to an ad token request whose result
 * AdTokenCoroutine then acts on.
 */
package app.playback

import androidx.media3.common.PlaybackException
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import kotlinx.coroutines.withContext

suspend fun PlaybackErrorCoroutine(
    player: MediaPlaybackController,
    error: PlaybackException,
    kind: Int
) {
    // Kind 0 goes straight to handleRetry; any other value requests an ad token.
    if (kind == 0) {
        player.handleRetry("player_play", error)
    } else {
        val user = player.user
        val tag = "player_error"
        // A null result counts as false, so AdTokenCoroutine takes its error-and-stop branch.
        val userObj = user.requestAdToken(tag) ?: false
        withContext(player.playerScope.coroutineContext) {
            AdTokenCoroutine(error, player, userObj)
        }
    }
}
