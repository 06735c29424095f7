package app.chapters

import app.converters.f0_2
import androidx.lifecycle.e1_2
import androidx.lifecycle.f1_2
import app.bookmark.ApiRequestJob
import app.bookmark.BookmarksSync
import app.playback.PlaybackFlowCollector
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import dj.m_2
import dj.t0_2
import kotlin.coroutines.CoroutineContext

class BookPlayerViewModel(
    val book: Book,
    val bookmarksManager: BookmarksSync,
    val coroutineContext: CoroutineContext
) : e1_2() {
    val events = m_2.b(1, 6, null)

    val sharedEvents = t0_2(events)

    init {
        f0_2.s(f1_2.a(this), coroutineContext, null) {
            bookmarksManager.eventsRef.collect(PlaybackFlowCollector(19, this@BookPlayerViewModel))
        }
        f0_2.s(f1_2.a(this), coroutineContext, null) {
            val bookId = book.id
            val list: List<Bookmark>? = f0_2.t(
                kotlin.coroutines.g_2.b,
                ApiRequestJob(bookmarksManager, bookId, null, 0)
            )
            // A null list leaves events untouched, so collectors get no emission rather than an
            // empty list.
            if (list != null) {
                // The emitted list is a sorted copy ordered by BookmarkComparatorAlt, not the
                // order the request returned.
                events.emit(list.sortedWith(BookmarkComparatorAlt()))
            }
        }
    }

    override fun e() {
        val i = coroutineContext
        if (f0_2.r(i)) {
            f0_2.f(i)
        }
    }
}
