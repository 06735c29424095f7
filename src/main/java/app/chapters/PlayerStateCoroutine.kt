/*
 * Emits an AdTokenResult on screenEvents with the ad-token answer (null becomes false) and both
 * given flags.
 */
package app.chapters

suspend fun playerStateCoroutine(viewModel: PlayerViewModel, event: Boolean, isPlaying: Boolean) {
    val adTokenAvailable = viewModel.user.requestAdToken("player_screen")
    val tokenOk = adTokenAvailable ?: false
    viewModel.screenEvents.emit(AdTokenResult(tokenOk, event, isPlaying))
}
