package app.chapters

import kotlinx.coroutines.CoroutineScope

/**
 * The player's opening-ads path for a user without access: asks for the ad token, and the screen's
 * ad-token collector then starts playback with [startPlayback] and [shouldLoadBookData], or shows
 * the failure.
 */
class OpenAdsTimerCoroutine(
    val viewModel: PlayerViewModel,
    val startPlayback: Boolean,
    val shouldLoadBookData: Boolean,
    val completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        playerStateCoroutine(viewModel, startPlayback, shouldLoadBookData)
}
