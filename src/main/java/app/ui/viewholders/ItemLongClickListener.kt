/*
 * Handles long clicks for several views through one listener chosen by the integer type. Each code
 * casts target and argument to a fixed pair, and a wrong pair throws ClassCastException on the
 * long click. Every branch returns true, so the event is always consumed.
 */
package app.ui.viewholders

import android.app.AlertDialog
import android.view.View
import app.chapters.ChapterAdapter
import app.chapters.ChaptersFragment
import app.collections.BookListAdapter
import app.network.DialogClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import listeners.BookActionListener

class ItemLongClickListener(
    val type: Int,
    val target: Any,
    val argument: Any,
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        when (type) {
            // Book row; reads the holder's book at event time, and a holder without a book just
            // consumes the event.
            0 -> {
                val target = target as BookItemViewHolder
                val listener = argument as BookActionListener
                target.book?.let {
                    listener.onBookLongClick(it)
                }
                return true
            }
            // Uses the book captured at creation, not a holder's current book.
            1 -> {
                val target = target as BookListAdapter
                val book = argument as Book
                target.onBookClickListener.onBookLongClick(book)
                return true
            }
            else -> {
                // Any other code shows a remove-bookmark dialog; the chosen item is handled by
                // DialogClickListener type 1 with the fragment and bookmark.
                val target = target as ChapterAdapter
                val bookmark = argument as Bookmark
                val fragment = target.clickListener.owner as ChaptersFragment
                AlertDialog.Builder(fragment.activity)
                    .setTitle(bookmark.title)
                    .setItems(R.array.remove_bookmark_dialog_items, DialogClickListener(1, fragment, bookmark))
                    .show()
                return true
            }
        }
    }
}
