package listeners

import com.zenvivex.mirelia.infrastructure.models.Book

/** Receives taps and long presses on a book in a list. */
interface BookActionListener {
    fun onBookClick(book: Book)

    /** Returns true when the long press was consumed. */
    fun onBookLongClick(book: Book): Boolean
}
