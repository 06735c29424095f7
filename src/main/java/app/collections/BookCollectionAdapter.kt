/*
 * Keeps its own list of the books handed to submitList plus a loading flag. Item count and view
 * type both come from these two values, so the loading row always sits just after the last book.
 * Book rows get a BookItemViewHolder with the shared listener when they are created. Loading rows
 * receive no binding.
 */
package app.collections

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ProgressSyncManager
import app.browse.ItemViewHolder
import app.ui.viewholders.BookItemViewHolder
import bookitems.BookItemBinding
import com.zenvivex.mirelia.databinding.ItemProgressPlateBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import listeners.BookActionListener

/** The books of one collection (view type 0), then a loading row (type 1) while a page loads. */
class BookCollectionAdapter(
    private val booksManager: ProgressSyncManager,
    private val listener: BookActionListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val books = mutableListOf<Book>()
    private var loading = false

    /**
     * A null list empties the screen. Any list replaces every row, and the whole list is redrawn.
     */
    fun submitList(updated: List<Book>?) {
        books.clear()
        updated?.let { books.addAll(it) }
        notifyDataSetChanged()
    }

    fun setLoading(isLoading: Boolean) {
        // The early return keeps notifications matched to the count. For example, with 10 books,
        // turning loading on inserts position 10 and turning it off removes position 10; a
        // repeated call changes nothing.
        if (loading == isLoading) return
        loading = isLoading
        if (isLoading) notifyItemInserted(books.size) else notifyItemRemoved(books.size)
    }

    override fun getItemCount(): Int = books.size + if (loading) 1 else 0

    /**
     * With 10 books while loading, positions 0 to 9 are type 0 and position 10 is type 1.
     */
    override fun getItemViewType(position: Int): Int = if (position < books.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 1) {
            return ItemViewHolder(ItemProgressPlateBinding.inflate(inflater, parent).root)
        }
        val holder = BookItemViewHolder(BookItemBinding.inflate(inflater, parent), booksManager)
        // The listener is attached once per holder, so a recycled holder keeps it and binding only
        // swaps the book.
        holder.setItemClickListener(listener)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BookItemViewHolder) holder.bindBook(books[position])
    }
}
