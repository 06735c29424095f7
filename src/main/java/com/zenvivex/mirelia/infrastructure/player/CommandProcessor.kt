/*
 * Turns local broadcasts on the "player.command" action into calls on a PlayerMediaSession,
 * reading the command name from an extra of the same key. The receiver is registered at
 * construction and stays active until unregisterCommandReceiver is called. A stop command is not
 * applied to the session but published through stopStateFlow for an observer to act on.
 * handlePlayIntent covers a start intent whose action, not an extra, is "player.play". Both paths
 * hand chapter lists to the session through applyChapters.
 */
package com.zenvivex.mirelia.infrastructure.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CommandProcessor(
    context: Context,
    private val mediaSession: PlayerMediaSession,
    private val book: Book
) {
    /**
     * The main dispatcher makes the stop emission run on the main thread, and SupervisorJob keeps
     * one failed launch from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Starts false and nothing here resets it, so it can only move to true once; repeated stop
     * commands notify collectors a single time.
     */
    private val _stopState = MutableStateFlow(false)
    val stopStateFlow = _stopState.asStateFlow()

    private val commandReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Intents without the command extra are dropped, and unknown command names match no
            // branch and do nothing.
            val action = intent.getStringExtra("player.command") ?: return
            when (action) {
                "player.stop" -> {
                    scope.launch { _stopState.emit(true) }
                }

                "player.play_pause_toggle" -> mediaSession.togglePause(true)
                "player.play" -> mediaSession.play()
                "player.seek" -> {
                    // A missing "seconds" extra gives 0, and the Long is narrowed to Int.
                    val seconds = intent.getLongExtra("seconds", 0)
                    mediaSession.seekTo(seconds.toInt())
                }
                "player.skip", "player.skip_backward" -> {
                    // Both names run the same call, so any difference in direction must come from
                    // the seconds value the sender supplies.
                    val seconds = intent.getLongExtra("seconds", 0)
                    mediaSession.skip(seconds.toInt())
                }

                "player.next_chapter" -> mediaSession.nextChapter()
                "player.prev_chapter" -> mediaSession.prevChapter()
                "player.force_pause" -> {
                    // Pauses only while playing, so the toggle can never resume a paused player,
                    // and the depletion callback is skipped when already paused.
                    if (mediaSession.isPlaying()) {
                        mediaSession.togglePause(true)
                        if (intent.getBooleanExtra(
                                "free_seconds_depleted",
                                false
                            )
                        ) {
                            mediaSession.freeSecondsDepleted()
                        }
                    }
                }

                "player.speed" -> {
                    val speed = intent.getFloatExtra("speed", 1f)
                    mediaSession.changeSpeed(speed)
                }
                "player.set_chapters" -> {
                    val bookString = intent.getStringExtra("book") ?: return
                    // A missing or unparsable book ends the command silently.
                    val serviceBook = Book.BookFactory.parse(bookString) ?: return
                    val chapters = intent.getStringExtra("chapters")?.let {
                        ChaptersListResponse.ChaptersListParser.parse(it)
                    }
                    // only apply chapters that belong to the book of this player
                    if (chapters != null && book.id == serviceBook.id) {
                        applyChapters(chapters)
                    }
                }
            }
        }
    }

    init {
        LocalBroadcastManager.getInstance(context).apply {
            registerReceiver(
                commandReceiver,
                IntentFilter("player.command")
            )
        }
    }

    private fun applyChapters(chaptersListResponse: ChaptersListResponse?) {
        mediaSession.setChapters(chaptersListResponse)
    }

    /**
     * Playback starts before chapters are applied, and unlike the broadcast path no book id check
     * is made.
     */
    fun handlePlayIntent(intent: Intent) {
        if ("player.play" == intent.action) {
            mediaSession.play(true)
            val chapters = intent.getStringExtra(
                "chapters"
            )?.let {
                ChaptersListResponse.ChaptersListParser.parse(it)
            }
            if (chapters != null) {
                applyChapters(chapters)
            }
        }

    }

    fun unregisterCommandReceiver(context: Context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(commandReceiver)
    }
}
