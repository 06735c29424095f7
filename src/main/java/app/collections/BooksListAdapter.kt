/*
 * Shows a paged list of books: every row is a BookItemViewHolder built with the shared
 * ProgressSyncManager and bound to the paging item at its position.
 */
package app.collections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ProgressSyncManager
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import bookitems.BookItemBinding
import listeners.BookActionListener
import app.ui.viewholders.BookItemViewHolder
import com.zenvivex.mirelia.infrastructure.models.Book

class BooksListAdapter(
    private val booksManager: ProgressSyncManager,
    private val onItemClickListener: BookActionListener,
    diffCallback: DiffUtil.ItemCallback<Book>,
) : PagingDataAdapter<Book, RecyclerView.ViewHolder>(diffCallback) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holds because onCreateViewHolder only ever builds BookItemViewHolder.
        val vh: BookItemViewHolder = holder as BookItemViewHolder
        if (position < itemCount) {
            try {
                // getItem yields null for a not-yet-loaded placeholder, and that null goes to
                // bindBook unchanged.
                vh.bindBook(getItem(position)); vh.setItemClickListener(
                onItemClickListener,
            )
            } catch (e: Exception) {
                // Any exception from binding or listener setup falls back to binding null.
                vh.bindBook(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
        return BookItemViewHolder(BookItemBinding.inflate(LayoutInflater.from(parent.context),
          parent),
          booksManager)
    }
}
