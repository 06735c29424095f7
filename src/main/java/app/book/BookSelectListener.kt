/*
 * Forwards each clicked book to the owning fragment's router, which then shows that book.
 */
package app.book

import listeners.BookClickListenerBase
import com.zenvivex.mirelia.infrastructure.models.Book

class BookSelectListener(private val owner: BookFragment, private val index: Int) : BookClickListenerBase() {
    override fun onBookClick(book: Book) {
        owner.router.showBook(book)
    }
}
