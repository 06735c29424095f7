/*
 * Passes book actions to the host adapter's bookClickListener, where kind decides which action a
 * mark records.
 */
package app.collections

import app.listeners.BookActionListener

import com.zenvivex.mirelia.infrastructure.models.Book

class BookActionCallback(
    private val host: HomeSectionsAdapter,
    private val kind: Int,
) : BookActionListener {
    /**
     * kind 0 records the book as LISTENED; any other value, negative included, records VIEWED.
     */
    override fun onBookMarked(book: Book) {
        when (kind) {
            0 ->
                host.bookClickListener.mark(book, BookAction.LISTENED)
            else ->
                host.bookClickListener.mark(book, BookAction.VIEWED)
        }
    }

    override fun onBookSelected(book: Book) {
        when (kind) {
            0 ->
                host.bookClickListener.select(book)
            else ->
                host.bookClickListener.select(book)
        }
    }
}
