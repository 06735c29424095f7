package app.listeners

import com.zenvivex.mirelia.infrastructure.models.Book

/** Marks and selections of a book in a My books section. */
interface BookActionListener {
    fun onBookMarked(book: Book)

    fun onBookSelected(book: Book)
}
