package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ProgressSyncManager
import app.collection.CollectionActionsHandler
import app.dispatch3.ClickDispatcher
import app.ui.viewholders.BookViewHolder
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemPlateBookBinding
import com.zenvivex.mirelia.infrastructure.models.Book

/**
 * The favorites row of the my-books home list: the loaded favorites, then one closing item. While
 * more pages may follow (isLoading) that item is a progress plate, and binding it asks for the next
 * page; otherwise it opens all favorites, or the recommendations when there are no favorites yet.
 */
class BooksAdapter(
    val bookClickListener: CollectionActionsHandler,
    private val booksManager: ProgressSyncManager,
    private val onShowAllClickListener: View.OnClickListener,
    private val onOpenRecommendationsClickListener: View.OnClickListener,
    private val loadNextPage: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val favorites = mutableListOf<Book>()
    var isLoading = false

    override fun getItemCount(): Int = favorites.size + 1

    override fun getItemViewType(position: Int): Int = when {
        position < favorites.size -> TYPE_BOOK
        isLoading -> TYPE_PROGRESS
        else -> TYPE_MORE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_BOOK -> BookViewHolder(ItemPlateBookBinding.inflate(inflater, parent, false), booksManager).also {
                it.itemView.setOnClickListener(ClickDispatcher(4, this))
            }
            TYPE_PROGRESS -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_progress_plate, parent, false)) {}
            else -> object : RecyclerView.ViewHolder(TextView(parent.context)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_BOOK -> {
                val book = favorites[position]
                // ClickDispatcher kind 4 opens the book held in the row's tag.
                holder.itemView.tag = book
                (holder as BookViewHolder).bindBook(book)
            }
            // Asked once per bind; the next page's emission rebinds the row.
            TYPE_PROGRESS -> loadNextPage()
            else -> (holder.itemView as TextView).apply {
                setText(if (favorites.isEmpty()) R.string.you_may_like else R.string.all_books)
                setOnClickListener(if (favorites.isEmpty()) onOpenRecommendationsClickListener else onShowAllClickListener)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? BookViewHolder)?.bindBook(null)
        super.onViewRecycled(holder)
    }

    companion object {
        const val TYPE_BOOK = 0
        const val TYPE_PROGRESS = 1
        const val TYPE_MORE = 2
    }
}
