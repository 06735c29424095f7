/*
 * Runs one of several coroutine bodies against a MediaPlaybackController, chosen by the variant
 * number fixed at construction. Most bodies end by emitting a position, resume or stop message
 * into the controller's eventChannel, so collectors of that channel drive what happens next. The
 * error variants show a message first, wait retryDelayMillis, then emit a stop. The sleep-timer
 * variant also changes the shared PlayerService.sleepTimerMillis counter, so each call uses up one
 * second of it. invoke returns Unit except for variant 4, which returns the media controller
 * future's result.
 */
package app.playback

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import reminder.ReminderScheduler

/** Coroutine bodies run for the player; [variant] selects which one runs. */
class PlayerSuspendLambda(
    private val variant: Int,
    private val player: MediaPlaybackController,
    private val index: Int = 0,
) {

    /** Variant 7, which hands [index] to the player's seekTo. */
    constructor(player: MediaPlaybackController, index: Int) : this(7, player, index)

    /**
     * Numbers without their own branch fall through to else and emit a ResumeMessage, the same as
     * 2, 5 and 15.
     */
    suspend fun invoke(scope: CoroutineScope): Any? {
        when (variant) {
            0 -> {
                val remaining = PlayerService.sleepTimerMillis
                // Only a positive value is decremented; at zero nothing changes and no broadcast
                // goes out, but the position event below is still emitted.
                if (remaining > 0L) {
                    // Subtracts 1000 ms per call, e.g. 1500 becomes 500, and a further call gives
                    // -500, which the next check clamps to 0.
                    PlayerService.sleepTimerMillis = remaining - TimeUnit.SECONDS.toMillis(1L)
                    if (PlayerService.sleepTimerMillis <= 0L) {
                        PlayerService.sleepTimerMillis = 0L
                        // The sleep timer ran out.
                        player.playerScope.launch {
                            // Launched on playerScope, not awaited, so invoke carries on at once;
                            // togglePlayPause(true) is called only when playWhenReady is set.
                            if (player.getMediaController().playWhenReady) player.togglePlayPause(true)
                        }
                    }
                    // Sent on every decrement, including the one that reaches zero.
                    LocalBroadcastManager.getInstance(player.context).sendBroadcast(Intent("playerTimerChanged"))
                }
                val x = player.eventChannel
                // Emitted on every call, whether or not a timer is running.
                val value = PlaybackPositionEvent(player.getMediaController().getCurrentPosition())
                x.emit(value)
            }
            1 -> {
                val e = player.user
                // A null reply counts as failure.
                val bool = e.requestAdToken("progress_timer") ?: false
                // The error is shown on playerScope's context; success does nothing further.
                withContext(player.playerScope.coroutineContext) {
                    if (!bool) player.showPlaybackError(player.context.getString(R.string.failed_to_get_ad_token))
                }
            }
            2, 5, 15 -> {
                val x = player.eventChannel
                val value = ResumeMessage()
                x.emit(value)
            }
            3 -> {
                // Suspends for as long as the collection runs, passing each event to a
                // PlaybackFlowCollector built with 0 and the player.
                player.eventFlow.collect(PlaybackFlowCollector(0, player))
            }
            4 -> {
                // Waits for the future's listener and returns what it resumes with.
                return suspendCoroutine<Any?> { continuation ->
                    val future = player.getMediaControllerFuture()
                    // directExecutor runs the listener on the thread that completes the future;
                    // runCatching turns an exception from get into a failed resume, which is
                    // rethrown to the caller of invoke.
                    future.addListener({ continuation.resumeWith(runCatching { future.get() }) }, MoreExecutors.directExecutor())
                }
            }
            6 -> {
                // Waits before stopping but shows no error, unlike 11 to 14.
                val delayMillis = player.retryDelayMillis
                kotlinx.coroutines.delay(delayMillis)
                val x = player.eventChannel
                val value = StopMessage()
                x.emit(value)
            }
            7 -> {
                player.seekTo(index)
            }
            8, 9 -> {
                val book = player.currentBook
                val api = player.apiInterface
                val ctx = player.context
                // Variants 8 and 9 both pass false, so they act the same.
                ReminderScheduler.scheduleReminder(book, false, api, ctx)
            }
            10 -> {
                val x = player.eventChannel
                val value = StopMessage()
                x.emit(value)
            }
            11 -> {
                val msg = player.context.getString(R.string.stream_source_is_empty)
                // The error is shown before the delay, so it is visible while the stop waits.
                player.showPlaybackError(msg)
                val delayMillis = player.retryDelayMillis
                kotlinx.coroutines.delay(delayMillis)
                val x = player.eventChannel
                val value = StopMessage()
                x.emit(value)
            }
            12, 14 -> {
                val msg = player.context.getString(R.string.failed_to_get_ad_token)
                // Same sequence as 11 and 13; only the message string differs.
                player.showPlaybackError(msg)
                val delayMillis = player.retryDelayMillis
                kotlinx.coroutines.delay(delayMillis)
                val x = player.eventChannel
                val value = StopMessage()
                x.emit(value)
            }
            13 -> {
                val msg = player.context.getString(R.string.no_response_from_server)
                player.showPlaybackError(msg)
                val delayMillis = player.retryDelayMillis
                kotlinx.coroutines.delay(delayMillis)
                val x = player.eventChannel
                val value = StopMessage()
                x.emit(value)
            }
            else -> {
                val x = player.eventChannel
                val value = ResumeMessage()
                x.emit(value)
            }
        }
        // Every branch except variant 4 reaches this and returns Unit.
        return Unit
    }
}
