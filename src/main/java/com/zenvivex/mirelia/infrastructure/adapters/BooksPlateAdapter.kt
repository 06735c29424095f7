/*
 * Shows books as plates, followed by one progress row while more pages remain. Binding that
 * progress row emits true on nextPageFlow from a main-thread coroutine. A collector is expected to
 * load the next page and hand the full list back through setBooks, which replaces the contents and
 * redraws every row. Each book row routes its click and long click to the listener with that row's
 * book, and recycled book holders are cleared with setBook(null).
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.BookClickListener
import com.zenvivex.mirelia.databinding.ItemPlateBookBinding
import com.zenvivex.mirelia.databinding.ItemProgressPlateBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.ui.viewholders.BookPlateViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class BooksPlateAdapter(
    private val onBookClickListener: BookClickListener,
    private val booksManager: BooksManager,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mBooks: MutableList<Book> = arrayListOf()
    private var mIsLastPage: Boolean = true

    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    val nextPageFlow = MutableSharedFlow<Boolean>()

    override fun getItemCount(): Int {
        // The extra row exists only when more pages are expected. For example, 5 books with
        // mIsLastPage false gives 6 rows, and the progress row sits at index 5.
        return mBooks.size + if (!mIsLastPage) 1 else 0
    }

    // 0 is a book item, 1 is the trailing progress item
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Only the position just past the last book maps to the progress row. getItemCount
            // offers that position only when mIsLastPage is false.
            mBooks.size -> 1
            else -> 0
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.itemViewType) {
            0 -> {
                val item = mBooks[position]
                (viewHolder as BookPlateViewHolder).setBook(item)
                // Listeners are set again on every bind because a holder is reused for other
                // books, so each lambda must capture this position's item.
                viewHolder.itemView.setOnClickListener { onBookClickListener.onBookClick(item) }
                viewHolder.itemView.setOnLongClickListener {
                    onBookClickListener.onBookLongClick(item)
                    // Returning true marks the long click as consumed.
                    true
                }
            }
            // Showing the progress item requests the next page
            1 -> coroutineScope.launch {
                // MutableSharedFlow() has no replay or buffer. With no collector the value is
                // dropped at once, and with collectors emit suspends until they receive it. Every
                // rebind of the progress row emits again.
                nextPageFlow.emit(true)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val binding: ItemProgressPlateBinding = ItemProgressPlateBinding.inflate(
                    LayoutInflater.from(viewGroup.context), viewGroup, false
                )
                object : RecyclerView.ViewHolder(binding.root) {}
            }
            else -> {
                val binding: ItemPlateBookBinding = ItemPlateBookBinding.inflate(
                    LayoutInflater.from(viewGroup.context), viewGroup, false
                )
                BookPlateViewHolder(binding, booksManager)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
       (holder as? BookPlateViewHolder)?.setBook(null)

        super.onViewRecycled(holder)
    }

    fun setBooks(books: List<Book>?, isLastPage: Boolean) {
        mBooks.clear()
        // A null or empty list leaves the adapter with no book rows.
        if (!books.isNullOrEmpty()) {
            mBooks.addAll(books)
        }
        mIsLastPage = isLastPage
        notifyDataSetChanged()
    }
}
