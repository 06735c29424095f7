package app.collections

import com.zenvivex.mirelia.infrastructure.models.Book
import listeners.BookClickListenerBase

/**
 * Book taps in the home list: kind 0 is the listening shelf, 1 the reading shelf and 2 the main
 * book rows. Each opens the book page.
 */
class BookClickAdapterListener(private val adapter: HomeAdapter, private val kind: Int) : BookClickListenerBase() {
    override fun onBookClick(book: Book) {
        adapter.router.showBook(book)
    }
}
