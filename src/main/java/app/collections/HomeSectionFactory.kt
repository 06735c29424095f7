package app.collections

import adapters.BooksAdapter
import com.zenvivex.mirelia.infrastructure.models.Book

/**
 * Builds the row adapters of the my-books home list. A tap opens the book; a long press on a
 * current, listened or viewed book opens the edit dialog for its section (BookActionCallback kind 0
 * for the started books, 1 for the viewed ones). Recommendations only open the book.
 */
class HomeSectionFactory(private val host: HomeSectionsAdapter) {

    private fun listenerOf(callback: BookActionCallback?) = object : listeners.BookActionListener {
        override fun onBookClick(book: Book) {
            if (callback != null) callback.onBookSelected(book) else host.bookClickListener.select(book)
        }

        override fun onBookLongClick(book: Book): Boolean {
            callback?.onBookMarked(book) ?: return false
            return true
        }
    }

    fun getCurrentBooks() = BookListAdapter(listenerOf(BookActionCallback(host, 0)), host.booksManager)

    fun getListenedBooks() = BookListAdapter(listenerOf(BookActionCallback(host, 0)), host.booksManager)

    fun getViewedBooks() = BookListAdapter(listenerOf(BookActionCallback(host, 1)), host.booksManager)

    fun getRecommendations() = BookListAdapter(listenerOf(null), host.booksManager)

    fun getFavorites() = BooksAdapter(
        host.bookClickListener,
        host.booksManager,
        host.onPlayClickListener,
        host.onOpenRecommendationsClickListener,
        host.loadNextFavoritePageListener,
    )
}
