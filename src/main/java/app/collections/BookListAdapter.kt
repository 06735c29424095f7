/*
 * Shows books followed, while the list is incomplete, by one loading row, and publishes the
 * current books when that row is bound. setBooks replaces the list and the completion flag and
 * redraws everything. getItemCount and getItemViewType add a PROGRESS_ITEM after the last book
 * whenever isComplete is false. Binding that row copies the books and emits the copy on
 * refreshChannel from an IO coroutine for whatever collects the flow. Content rows bind a
 * BookViewHolder and route taps and long taps to the BookActionListener, and recycled content rows
 * are bound to null.
 */
package app.collections

import android.view.View
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ProgressSyncManager
import app.ui.viewholders.BookViewHolder
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.widgets.FavoriteButton
import app.browse.ItemViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import listeners.BookActionListener
import com.zenvivex.mirelia.databinding.ItemPlateBookBinding
import androidx.viewbinding.ViewBindings

class BookListAdapter(
    val onBookClickListener: BookActionListener,
    private val booksManager: ProgressSyncManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val books = mutableListOf<Book>()
    /**
     * True means no loading row; it starts true, so an adapter that was never filled shows
     * nothing.
     */
    private var isComplete = true

    /**
     * Emissions run on the IO dispatcher, off the main thread that binds rows.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    // One buffered slot, so tryEmit from a bind is kept while the collector is busy.
    val refreshChannel = MutableSharedFlow<List<Book>>(0, 1, BufferOverflow.DROP_OLDEST)

    fun setBooks(updated: List<Book>?, isComplete: Boolean) {
        books.clear()
        // Null and empty lists both leave the list empty, so the !! only runs on a non-empty list.
        if (updated.isNullOrEmpty().not()) {
            books.addAll(updated!!)
        }

        this.isComplete = isComplete
        // The whole list is redrawn because changing the flag can add or remove the trailing
        // loading row.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Example: 5 books with isComplete false give 6 items, the sixth being the loading row at
        // position 5.
        var size = books.size
        if (!isComplete) {
            size++
        }

        return size
    }

    override fun getItemViewType(position: Int): Int = when (position) {
        // Position books.size exists only while the list is incomplete, so with isComplete true
        // every row is content.
        books.size -> PROGRESS_ITEM
        else -> CONTENT_ITEM
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        if (viewType == PROGRESS_ITEM) {
            val progressView = inflater.inflate(R.layout.item_progress_plate, viewGroup, false)
            val progressBarId = R.id.progressBar
            // The progress layout must contain progressBar and have a FrameLayout root, which
            // becomes the ItemViewHolder's view.
            if ((ViewBindings.findChildViewById<View>(progressView, progressBarId) as ProgressBar?) == null) {
                val resourceName = progressView.resources.getResourceName(progressBarId)
                throw NullPointerException("Missing required view with ID: $resourceName")
            }
            val layout = progressView as FrameLayout
            return ItemViewHolder(layout)
        }

        val view = inflater.inflate(R.layout.item_plate_book, viewGroup, false)
        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.author_name_label
        // Each required view is checked in order, and missingId is set just before each lookup, so
        // the exception names the first missing one; the views found are passed straight into the
        // binding constructor.
        val authorName = ViewBindings.findChildViewById<View>(view, missingId) as TextView?
        if (authorName != null) {
            missingId = R.id.book_image
            val bookImage = ViewBindings.findChildViewById<View>(view, missingId) as ImageView?
            if (bookImage != null) {
                missingId = R.id.book_title
                val bookTitle = ViewBindings.findChildViewById<View>(view, missingId) as TextView?
                if (bookTitle != null) {
                    missingId = R.id.coverContainer
                    // coverContainer only has to exist; it is not passed to the binding.
                    if ((ViewBindings.findChildViewById<View>(view, missingId) as CardView?) != null) {
                        missingId = R.id.favorite
                        val favoriteButton = ViewBindings.findChildViewById<View>(view, missingId) as FavoriteButton?
                        if (favoriteButton != null) {
                            missingId = R.id.finished_border
                            val finishedBorder = ViewBindings.findChildViewById<View>(view, missingId) as ImageView?
                            if (finishedBorder != null) {
                                missingId = R.id.finished_marker
                                val finishedMarker = ViewBindings.findChildViewById<View>(view, missingId) as ImageView?
                                if (finishedMarker != null) {
                                    missingId = R.id.guideline
                                    val guideline = ViewBindings.findChildViewById<View>(view, missingId) as Guideline?
                                    if (guideline != null) {
                                        missingId = R.id.progress
                                        val progress = ViewBindings.findChildViewById<View>(view, missingId) as ProgressBar?
                                        if (progress != null) {
                                            val binding = ItemPlateBookBinding(
                                                view as ConstraintLayout, authorName, bookImage, bookTitle,
                                                favoriteButton, finishedBorder, finishedMarker, guideline, progress
                                            )
                                            return BookViewHolder(binding, booksManager)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.itemViewType) {
            PROGRESS_ITEM -> {
                // The copy is taken on the main thread, so later setBooks calls cannot change the
                // list that the collector receives.
                val snapshot = books.toMutableList()
                // With one DROP_OLDEST buffer slot, tryEmit does not fail: if emissions pile up
                // before collection, only the newest list is kept, and with no subscriber the
                // value is dropped.
                scope.launch { refreshChannel.tryEmit(snapshot) }
            }

            CONTENT_ITEM -> {
                // Content positions are always below books.size, so this index is in range.
                val book = books[position]
                (viewHolder as BookViewHolder).bindBook(book)
                // The listeners capture the book bound now, so a tap reports the book this row was
                // showing when it was bound.
                viewHolder.itemView.setOnClickListener { onBookClickListener.onBookClick(book) }
                viewHolder.itemView.setOnLongClickListener { onBookClickListener.onBookLongClick(book) }
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? BookViewHolder)?.bindBook(null)
        super.onViewRecycled(holder)
    }

    companion object {
        /**
         * These values are returned by getItemViewType and compared in onCreateViewHolder and
         * onBindViewHolder.
         */
        const val CONTENT_ITEM = 0
        const val PROGRESS_ITEM = 1
    }
}
