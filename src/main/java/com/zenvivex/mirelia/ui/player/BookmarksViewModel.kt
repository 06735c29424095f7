/*
 * Exposes one book's bookmarks as a replaying SharedFlow, sorted by ascending position. At
 * creation it starts two coroutines on the injected dispatcher. One collects the manager's change
 * stream and keeps only pairs whose first element matches this book's id. The other emits whatever
 * bookmarks the manager already holds for the book. loadBookmarks and deleteBookmark only ask the
 * manager to fetch or remove; they never emit to the flow themselves.
 */
package com.zenvivex.mirelia.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.storage.BookmarksManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import di.BookmarksViewModelAssistedFactory
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class BookmarksViewModel @AssistedInject internal constructor(
        @Assisted private val book: Book,
        private val bookmarksManager: BookmarksManager,
        @param:Named private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Ignores modelClass and always returns the assisted factory's instance for the given book,
     * cast unchecked to T.
     */
    class Factory(
            private val assistedFactory: BookmarksViewModelAssistedFactory,
            private val book: Book
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T: ViewModel> create(modelClass: Class<T>): T {
            return assistedFactory.create(book) as T
        }
    }

    /**
     * replay = 1 lets a collector that subscribes late still receive the most recent sorted list
     * at once.
     */
    private val _flow = MutableSharedFlow<List<Bookmark>>(replay = 1)
    val flow: SharedFlow<List<Bookmark>> = _flow.asSharedFlow()

    init {
        // Re-emit the sorted bookmarks whenever this book's bookmarks change
        viewModelScope.launch(dispatcher) {
            bookmarksManager.getBookmarksFlow().collect {
                if (it.first == book.getId()) {
                    _flow.emit(it.second.sortedBy { bookmark -> bookmark.getPosition() })
                }
            }
        }

        // Runs alongside the collector above, so the cached list and a change from the stream may
        // reach the flow in either order. A null result emits nothing.
        viewModelScope.launch(dispatcher) {
            val existingBookmarks = bookmarksManager.getBookmarks(book.getId())

            existingBookmarks?.sortedBy { bookmark -> bookmark.getPosition() }?.let {
                _flow.emit(it)
            }
        }
    }

    /**
     * Fire-and-forget: the flow above changes only if the manager emits the fetched bookmarks for
     * this book on its change stream.
     */
    fun loadBookmarks() {
        viewModelScope.launch(dispatcher) {
            bookmarksManager.fetchBookmarks(book.getId())
        }
    }

    fun deleteBookmark(bookmark: Bookmark) {
        viewModelScope.launch(dispatcher) {
            bookmarksManager.removeBookmark(book.getId(), bookmark)
        }
    }
}
