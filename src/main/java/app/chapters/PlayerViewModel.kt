/*
 * Holds the player screen's state for one book: the stored progress, the chapters list, and the
 * shared flows the screen collects. On construction it reads the saved progress and registers a
 * download receiver and a playback receiver with LocalBroadcastManager. It then loads the chapters
 * in viewModelScope and emits them on playerEvents. Seek bar moves go through updateSeekProgress
 * to seekTo, which finds the chapter for the position and runs SuspendTask2 for it. onCleared
 * cancels the supplied context and unregisters both receivers.
 */
package app.chapters

import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.bookmark.BookmarksSync
import app.bookmark.ProgressSyncManager
import app.billing.PreferenceStore
import app.player.listener.ReceiverDispatcher
import app.playback.SuspendTask2
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.google.gson.Gson
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader
import kotlin.coroutines.CoroutineContext
import kotlin.text.Charsets

class PlayerViewModel (
        var book: Book,
        val appContext: Context,
        val bookmarksManager: BookmarksSync,
        val user: User,
        val apiInterface: ApiInterface,
        val booksManager: ProgressSyncManager,
        val prefUtils: PreferenceStore,
        val coroutineContext: CoroutineContext
) : ViewModel() {

    /**
     * Starts as the value booksManager stores for the book, then takes each seek bar position.
     */
    var progressIndex: Int
    /**
     * Stays null until the init coroutine loads the chapters, and stays null if neither the file
     * nor the API gives any. seekTo does nothing while it is null.
     */
    var chaptersList: ChaptersListResponse? = null

    /**
     * Flows built with a replay of 1 hand their latest value to a late collector. Flows built
     * without replay, such as chapterEvents, drop any emission made while nothing is collecting.
     */
    val positionEvents = MutableSharedFlow<Any>(1)
    val positionEventsFlow = positionEvents.asSharedFlow()

    val downloadEvents = MutableSharedFlow<Any>()

    val bookmarkEvents = MutableSharedFlow<Any>()
    val bookmarkEventsFlow = bookmarkEvents.asSharedFlow()

    val chapterEvents = MutableSharedFlow<Any>()
    val chapterEventsFlow = chapterEvents.asSharedFlow()

    val stateEvents = MutableSharedFlow<Any>(1)
    val stateEventsFlow = stateEvents.asSharedFlow()

    /** The book as refreshed from the API (PlaybackCoroutine 23), for the screen's observeBook. */
    val bookFlow = MutableSharedFlow<Book>(1)

    /** The context the screen's jobs on this view model run in. */
    val dispatcher: CoroutineContext get() = coroutineContext

    val playerEvents = MutableSharedFlow<Any>(1)
    val playerEventsFlow = playerEvents.asSharedFlow()

    val screenEvents = MutableSharedFlow<Any>(1)
    val screenEventsFlow = screenEvents.asSharedFlow()

    /**
     * Starts from PlayerService.isPlaying() at construction, and downloadProgressCoroutine
     * overwrites it from the isPlaying extra.
     */
    val playbackState = MutableStateFlow(PlayerService.isPlaying())
    val playbackStateFlow = playbackState.asStateFlow()

    /**
     * These are kept as fields so that onCleared unregisters the same instances that init
     * registers.
     */
    val downloadReceiver = DownloadReceiver(this)
    val playerReceiver = ReceiverDispatcher(19, this)

    init {
        val bookId = book.id
        progressIndex = booksManager.getPageProgress(bookId)

        val broadcastManager = LocalBroadcastManager.getInstance(appContext)
        val playbackFilter = IntentFilter().apply {
            addAction("playerStateChanged")
            addAction("playerPositionChanged")
        }
        val downloadFilter = IntentFilter().apply {
            // Both download actions use the book id at construction, so only broadcasts for that
            // book reach downloadReceiver.
            addAction(DownloadManager.getProgressAction(book.id))
            addAction(DownloadManager.getFinishedAction(book.id))
        }
        broadcastManager.registerReceiver(downloadReceiver, downloadFilter)
        broadcastManager.registerReceiver(playerReceiver, playbackFilter)

        // The chapters come from the downloaded chapters file, else from the API; the player
        // screen hands them to the player.
        viewModelScope.launch(coroutineContext) {
            // The API is used only when the file is missing, empty or fails to parse. getOrNull
            // turns an API failure into null, and then nothing is emitted.
            val chapters = loadChapters() ?: apiInterface.getBookChapters(book.id).getOrNull()
            chaptersList = chapters
            chapters?.let { playerEvents.emit(it) }
        }
    }

    fun loadChapters(): ChaptersListResponse? {
        val file = book.getChaptersFile(
                appContext,
                booksManager,
                prefUtils
        )

        // An absent or empty file skips parsing, and any read or Gson exception is swallowed and
        // yields null.
        if (file.exists() && file.length() != 0L) {
            try {
                val inputStream = FileInputStream(file)
                val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
                // use closes the reader, and with it the stream, even when readText throws.
                val content = reader.use { it.readText() }
                return Gson().fromJson(content, ChaptersListResponse::class.java)
            } catch (e: Exception) {}
        }

        return null
    }

    fun seekTo(i: Int) {
        val ok = chaptersList
        if (ok != null) {
            // i is multiplied by 1000 before the lookup, e.g. 90 becomes 90000.
            val chapterIndex = ok.findChapterIndex(i * 1000L)
            // -1 means no chapter holds the position, and a null chapter likewise leaves the
            // player untouched.
            if (chapterIndex != -1) {
                val chapter = ok.getChapter(chapterIndex)
                if (chapter != null) {
                    viewModelScope.launch(coroutineContext) { SuspendTask2(2, chapterIndex, this@PlayerViewModel, chapter).run() }
                }
            }
        }
    }

    /** The seek bar's position in seconds: kept as the progress, and the chapter label follows it. */
    fun updateSeekProgress(seconds: Int) {
        progressIndex = seconds
        seekTo(seconds)
    }

    override fun onCleared() {
        val ffs = coroutineContext
        if (ffs.isActive) {
            ffs.cancel()
        }

        // Receivers are unregistered whether or not the context was still active.
        val broadcastManager = LocalBroadcastManager.getInstance(appContext)
        broadcastManager.unregisterReceiver(downloadReceiver)
        broadcastManager.unregisterReceiver(playerReceiver)
    }
}
