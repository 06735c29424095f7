/*
 * Watches system and app broadcasts that should interrupt or restart playback of one book. A
 * headset unplug is forwarded as a "player.force_pause" command on the local broadcast bus, while
 * audio becoming noisy pauses the session directly. Profile updates, finished downloads and
 * removal of this book can emit a RestartMessage on messageFlow for a collector to rebuild the
 * player. init registers two receivers with the context and three with LocalBroadcastManager, and
 * unregisterReceivers releases all five.
 */
package com.zenvivex.mirelia.infrastructure.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class EventsModule(
    private val context: Context,
    private val mediaSession: PlayerMediaSession,
    private val book: Book,
    private val user: User
) {
    /**
     * Last seen subscription state, compared on each profile update so a restart is requested only
     * when the status flips.
     */
    private var subscribed = user.isSubscribed()

    data class RestartMessage(val book: Book)

    /**
     * With no replay or buffer, a message emitted while nobody collects is dropped, and with
     * collectors the emit suspends until each takes it, which is why emits run inside scope.
     */
    private val messages = MutableSharedFlow<RestartMessage>()

    val messageFlow = messages.asSharedFlow()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val headsetPlugReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_HEADSET_PLUG == intent.action && intent.hasExtra("state")) {
                // A state of 0 means unplugged; the -1 default never matches.
                val state = intent.getIntExtra("state", -1)
                if (state == 0) {
                    // Registering for this sticky broadcast delivers the last headset state at
                    // once, and skipping it keeps startup without a headset from pausing playback.
                    if (!isInitialStickyBroadcast) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                            Intent("player.command").apply {
                                putExtra(
                                    "player.command",
                                    "player.force_pause"
                                )
                            }
                        )
                    }
                }
            }
        }
    }

    private val noisySoundReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Pausing only while playing keeps the toggle from resuming playback.
            if (mediaSession.isPlaying()) {
                mediaSession.togglePause(true)
            }
        }
    }

    private val subscriptionStatusReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // For a book that is neither purchased nor free, a non-subscribed user has the timer
            // zeroed on every profile update, not only on a change.
            if (!user.isSubscribed() && !book.isPurchased() && !book.isFree()) {
                PlayerService.setTimerSeconds(0)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("playerTimerChanged"))
            }
            // Example: subscribed is true and an update arrives with isSubscribed false, so one
            // restart is emitted and the field becomes false, and a second identical update emits
            // nothing.
            if (subscribed != user.isSubscribed()) {
                scope.launch { messages.emit(RestartMessage(book)) }
                subscribed = user.isSubscribed()
            }
        }
    }

    private val downloadFinishedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // restart the player so it picks up the downloaded book
            if (user.isSubscribed() || book.isPurchased()) {
                scope.launch { messages.emit(RestartMessage(book)) }
            }
        }
    }

    private val bookRemovedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent gives null, which never equals the book id.
            if (intent?.getIntExtra("id", 0) == book.id) {
                scope.launch { messages.emit(RestartMessage(book)) }
            }
        }
    }

    init {
        LocalBroadcastManager.getInstance(context).apply {
            registerReceiver(
                subscriptionStatusReceiver,
                IntentFilter("user.profile_updated")
            )
            registerReceiver(
                downloadFinishedReceiver,
                IntentFilter(DownloadManager.DownloadActions.finishedAction(book.id))
            )
            registerReceiver(
                bookRemovedReceiver,
                IntentFilter("book_removed")
            )
        }.also {
            // Headset and noisy-audio events are system broadcasts, so they go through the context
            // rather than the local bus.
            context.registerReceiver(
                headsetPlugReceiver,
                IntentFilter(Intent.ACTION_HEADSET_PLUG)
            )
            context.registerReceiver(
                noisySoundReceiver,
                IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            )
        }
    }

    fun unregisterReceivers() {
        // runCatching absorbs the exception thrown for a receiver that is no longer registered,
        // for example on a second call.
        runCatching { context.unregisterReceiver(headsetPlugReceiver) }
        runCatching { context.unregisterReceiver(noisySoundReceiver) }

        LocalBroadcastManager.getInstance(context).apply {
            unregisterReceiver(subscriptionStatusReceiver)
            unregisterReceiver(downloadFinishedReceiver)
            unregisterReceiver(bookRemovedReceiver)
        }
    }
}
