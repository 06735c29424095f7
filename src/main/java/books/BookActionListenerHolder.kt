package books

import com.zenvivex.mirelia.infrastructure.models.Book

/** A screen that hands book taps and moves to its own listener (CollectionActionsHandler kind 3). */
interface BookActionListenerHolder {
    val listener: Listener

    interface Listener {
        fun moveBook(book: Book, section: BookSection)

        fun openBook(book: Book)
    }
}
