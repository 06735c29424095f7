/*
 * Holds a book's bookmark list for a screen and passes bookmark work to the BookmarksSync it is
 * given. On construction it launches two coroutines in viewModelScope with the supplied context.
 * One collects the manager's eventsRef. The other fetches the book's bookmarks and emits them
 * sorted on events, which the screen reads through sharedEvents. Deletion goes to the manager for
 * this book, and clearing the view model cancels the supplied context.
 */
package app.chapters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.bookmark.ApiRequestJob2
import app.bookmark.BookmarksSync
import app.playback.PlaybackFlowCollector
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BookPlayerViewModel(
    val book: Book,
    val bookmarksManager: BookmarksSync,
    val coroutineContext: CoroutineContext
) : ViewModel() {
    /**
     * A replay of 1 keeps the latest sorted list, so a collector that subscribes after the load
     * still receives it.
     */
    val events = MutableSharedFlow<List<Bookmark>>(1)

    val sharedEvents = events.asSharedFlow()

    init {
        viewModelScope.launch(coroutineContext) {
            bookmarksManager.eventsRef.collect(PlaybackFlowCollector(19, this@BookPlayerViewModel))
        }
        viewModelScope.launch(coroutineContext) {
            val bookId = book.id
            // runBlocking holds this coroutine's thread until the request returns; a null result
            // emits nothing.
            val list: List<Bookmark>? = runBlocking(
                EmptyCoroutineContext,
                ApiRequestJob2(0, bookmarksManager, bookId)
            ) as List<Bookmark>?
            if (list != null) {
                events.emit(list.sortedWith(BookmarkComparatorAlt()))
            }
        }
    }

    /** The context bookmark work runs in (DialogClickListener's delete). */
    val dispatcher: CoroutineContext get() = coroutineContext

    suspend fun deleteBookmark(bookmark: Bookmark) = bookmarksManager.removeBookmark(book.id, bookmark, true)

    override fun onCleared() {
        val i = coroutineContext
        if (i.isActive) {
            i.cancel()
        }
    }
}
