/*
 * Emits a RestartMessage carrying the owner's current book onto the owner's events; the variant
 * number does not change what is emitted, since both branches do the same.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope

class RestartSuspendLambda(
    private val variant: Int,
    private val owner: PlaybackSessionManager,
) {

    suspend fun invoke(scope: CoroutineScope) {
        when (variant) {
            0, 1, 2 -> {
                val x = owner.events
                val value = RestartMessage(owner.book)
                x.emit(value)
            }
            else -> {
                val x = owner.events
                val value = RestartMessage(owner.book)
                x.emit(value)
            }
        }
    }
}
