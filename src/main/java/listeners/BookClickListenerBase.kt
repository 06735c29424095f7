package listeners

import com.zenvivex.mirelia.infrastructure.models.Book

/** A book listener that only reacts to taps; long presses are left unconsumed. */
abstract class BookClickListenerBase : BookActionListener {
    override fun onBookLongClick(book: Book): Boolean = false
}
