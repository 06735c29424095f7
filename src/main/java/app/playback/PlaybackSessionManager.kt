/*
 * Holds the playback session for one book and user and wires its receivers. Construction registers
 * three receivers with LocalBroadcastManager (profile updates, this book's download completion,
 * book removal) and two with the context (headset plug, audio becoming noisy). release unregisters
 * all five and should be called once the session ends. Events are published through events and
 * exposed read-only as eventFlow.
 */
package app.playback

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import com.zenvivex.mirelia.infrastructure.player.PlaybackReceiver as ProfileUpdateReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class PlaybackSessionManager(
    val context: Context,
    val mediaSession: MediaPlaybackController,
    val book: Book,
    val user: User
) {
    /**
     * Default shared flow, no replay or buffer: emit waits for subscribers and drops values when
     * none are collecting.
     */
    val events = MutableSharedFlow<Any>()
    val eventFlow = events.asSharedFlow()
    /**
     * SupervisorJob keeps one failing child from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val headsetReceiver = HeadsetPlugReceiver()
    val noisyReceiver = PlaybackReceiver(this, 2)
    val profileReceiver = ProfileUpdateReceiver(this)
    val downloadReceiver = PlaybackReceiver(this, 1)
    val bookRemovedReceiver = PlaybackReceiver(this, 0)
    /**
     * Read once at construction and not refreshed by this class.
     */
    var hasSubscription = user.prefUtils.isSubscriptionActive

    init {
        val broadcastManager = LocalBroadcastManager.getInstance(context)
        var filter = IntentFilter("user.profile_updated")
        broadcastManager.registerReceiver(profileReceiver, filter)
        // The action includes book.id, so only this book's download completion arrives here.
        filter = IntentFilter(DownloadManager.getFinishedAction(book.id))
        broadcastManager.registerReceiver(downloadReceiver, filter)
        filter = IntentFilter("book_removed")
        broadcastManager.registerReceiver(bookRemovedReceiver, filter)
        // Headset plug is sticky, so its current state is delivered at once on registration;
        // HeadsetPlugReceiver skips it.
        context.registerReceiver(headsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        context.registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    fun release() {
        val ctx = context
        // Context unregistering throws IllegalArgumentException for a receiver that is not
        // registered; runCatching swallows it.
        runCatching { ctx.unregisterReceiver(headsetReceiver) }
        runCatching { ctx.unregisterReceiver(noisyReceiver) }
        val broadcastManager = LocalBroadcastManager.getInstance(ctx)
        broadcastManager.unregisterReceiver(profileReceiver)
        broadcastManager.unregisterReceiver(downloadReceiver)
        broadcastManager.unregisterReceiver(bookRemovedReceiver)
    }
}
