/*
 * Shows at most two rows, and the view type is the position. Row 0 is a text note and row 1 is a
 * shelf. The shelf's inner BookListAdapter holds the recommended books. setRecommendations fills
 * that inner adapter and refreshes this one, because the row count depends on the inner item
 * count.
 */
package app.collections

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ProgressSyncManager
import app.ui.viewholders.BookShelfViewHolder
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemBookShelfBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import listeners.BookClickListenerBase

/**
 * The downloads screen's empty state: a note that nothing is downloaded, then a "you may like" shelf
 * once recommendations have arrived. A tap on a recommended book goes to onBookClick.
 */
class RecommendationsAdapter(
    booksManager: ProgressSyncManager,
    private val onBookClick: (Book) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once and handed to every shelf holder on bind. Taps are forwarded to the constructor's
     * lambda.
     */
    private val recommendations = BookListAdapter(object : BookClickListenerBase() {
        override fun onBookClick(book: Book) = onBookClick.invoke(book)
    }, booksManager)

    fun setRecommendations(books: List<Book>?) {
        recommendations.setBooks(books, true)
        // A full refresh is needed because the shelf row appears or disappears with the inner
        // count.
        notifyDataSetChanged()
    }

    /**
     * If the inner adapter reports no items, only the note shows (1 row); with 5 books there are 2
     * rows.
     */
    override fun getItemCount(): Int = if (recommendations.itemCount > 0) 2 else 1

    override fun getItemViewType(position: Int): Int = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 0) {
            object : RecyclerView.ViewHolder(TextView(parent.context).apply { setText(R.string.no_downloaded_books) }) {}
        } else {
            BookShelfViewHolder(
                ItemBookShelfBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                parent.context.getString(R.string.you_may_like),
            )
        }

    /**
     * The note row is not a BookShelfViewHolder and gets nothing. The shelf receives the same
     * inner adapter each time.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? BookShelfViewHolder)?.adapter = recommendations
    }
}
