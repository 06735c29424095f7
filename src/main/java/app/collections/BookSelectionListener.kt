/*
 * Forwards a book tapped on one of the author page shelves to the owning adapter's router, which
 * shows it.
 */
package app.collections

import com.zenvivex.mirelia.infrastructure.models.Book

import listeners.BookClickListenerBase

class BookSelectionListener(private val owner: AuthorPageAdapter, private val kind: Int) : BookClickListenerBase() {
    override fun onBookClick(book: Book) {
        when (kind) {
            0 -> owner.router.showBook(book)
            else -> owner.router.showBook(book)
        }
    }
}
