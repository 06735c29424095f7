package app.chapters

import app.converters.f0_2
import android.content.Context
import android.content.IntentFilter
import androidx.lifecycle.e1_2
import androidx.lifecycle.f1_2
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
import dj.m_2
import dj.t0_2
import dj.u0_2
import fb.l_2
import i1.b_2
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
) : e1_2() {

    /**
     * Assigned in init from the saved page progress for the book.
     */
    var progressIndex: Int
    var chaptersList: ChaptersListResponse? = null

    val positionEvents = m_2.b(1, 6, null)
    val positionEventsFlow = t0_2(positionEvents)

    val downloadEvents = m_2.b(0, 7, null)

    val bookmarkEvents = m_2.b(0, 7, null)
    val bookmarkEventsFlow = t0_2(bookmarkEvents)

    val chapterEvents = m_2.b(0, 7, null)
    val chapterEventsFlow = t0_2(chapterEvents)

    val stateEvents = m_2.b(1, 6, null)
    val stateEventsFlow = t0_2(stateEvents)

    val playerEvents = m_2.b(1, 6, null)
    val playerEventsFlow = t0_2(playerEvents)

    val screenEvents = m_2.b(1, 6, null)
    val screenEventsFlow = t0_2(screenEvents)

    /**
     * The starting value is read once, from PlayerService.isPlaying() at construction.
     */
    val playbackState = m_2.c(PlayerService.isPlaying())
    val playbackStateFlow = u0_2(playbackState)

    /**
     * Both receivers are registered in init and unregistered in e(), so the two places must stay
     * in step.
     */
    val downloadReceiver = DownloadReceiver(this)
    val playerReceiver = ReceiverDispatcher(19, this)

    init {
        val bookId = book.id
        progressIndex = booksManager.getPageProgress(bookId)

        val broadcastManager = b_2.a(appContext)
        // Playback actions are fixed strings and do not depend on the book.
        val playbackFilter = IntentFilter().apply {
            addAction("playerStateChanged")
            addAction("playerPositionChanged")
        }
        val downloadFilter = IntentFilter().apply {
            // Download actions come from the book held at construction, so the receiver hears only
            // that book's downloads.
            addAction(DownloadManager.getProgressAction(book.id))
            addAction(DownloadManager.getFinishedAction(book.id))
        }
        broadcastManager.b(downloadReceiver, downloadFilter)
        broadcastManager.b(playerReceiver, playbackFilter)

        f0_2.s(f1_2.a(this), coroutineContext, null, PlayerViewModelCoroutine(this, null, 0))
    }

    fun loadChapters(): ChaptersListResponse? {
        val file = book.getChaptersFile(
                appContext,
                booksManager,
                prefUtils
        )

        // A missing or zero-length file returns null without being opened.
        if (file.exists() && file.length() != 0L) {
            try {
                val inputStream = FileInputStream(file)
                val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
                // use closes the reader, and the file stream it wraps, once the text is read.
                val content = reader.use { l_2.l(it) }
                // Any read or parse failure falls through to the null return, so a corrupt file
                // looks the same as a missing one.
                return Gson().fromJson(content, ChaptersListResponse::class.java)
            } catch (e: Exception) {}
        }

        return null
    }

    fun seekTo(i: Int) {
        val ok = chaptersList
        if (ok != null) {
            // i is multiplied by 1000 before the lookup, e.g. 90 becomes 90000. Above 2147483 the
            // Int product wraps.
            val chapterIndex = ok.findChapterIndex(i * 1000)
            // -1 means no chapter matched. A null chaptersList or a null chapter also make seekTo
            // do nothing.
            if (chapterIndex != -1) {
                val chapter = ok.getChapter(chapterIndex)
                if (chapter != null) {
                    f0_2.s(f1_2.a(this), coroutineContext, null, SuspendTask2(this, chapterIndex, chapter, null, 2))
                }
            }
        }
    }

    override fun e() {
        val ffs = coroutineContext
        if (f0_2.r(ffs)) {
            f0_2.f(ffs)
        }

        // Receivers are unregistered whatever f0_2.r returned above.
        val broadcastManager = b_2.a(appContext)
        broadcastManager.d(downloadReceiver)
        broadcastManager.d(playerReceiver)
    }
}
