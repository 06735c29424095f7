/*
 * Lists a section's books, each row a BookItemViewHolder whose tap opens the book through the
 * Navigator. setBooks swaps the backing list, reports the size change, and then tells the section
 * listener how many books were loaded, so the listener receives the new count.
 */
package app.collections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.billing.Navigator
import app.billing.notifyRangeDiff
import app.bookmark.ProgressSyncManager
import app.ui.viewholders.BookItemViewHolder
import bookitems.BookItemBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import listeners.BookClickListenerBase

class BooksAdapter(
    private val router: Navigator,
    private val booksManager: ProgressSyncManager
) : SectionAdapter() {
    val books = mutableListOf<Book>()

    fun setBooks(updated: List<Book>?) {
        // Read before clear() so the previous count reaches notifyRangeDiff; null input empties
        // the list and reports 0 to the listener.
        val startCount = books.size
        books.clear()
        if (updated != null) {
            books.addAll(updated)
        }

        notifyRangeDiff(0, startCount, books.size)
        // This runs after the change notification, and when no listener is set nothing is
        // reported.
        listener?.onLoadFinished(books.size)
    }

    override fun getItemCount(): Int = books.count()

    override fun getItemId(position: Int): Long = books[position].id.toLong()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = BookItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup)

        // Each holder gets its own click handler, built once when the holder is created rather
        // than on every bind.
        val viewHolder = BookItemViewHolder(binding, booksManager)
        // A tap opens the book page.
        val handler = object : BookClickListenerBase() {
            override fun onBookClick(book: Book) {
                router.showBook(book)
            }
        }
        viewHolder.setItemClickListener(handler)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BookItemViewHolder).bindBook(books[position])
    }
}
