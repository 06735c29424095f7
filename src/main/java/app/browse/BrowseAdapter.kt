/*
 * Builds a sectioned book list for one product type: an optional collections row, a sort header,
 * one row per book and a trailing progress footer. Callers fill books and headers and set
 * endReached, and getItemCount and getItemViewType derive the row layout from those three.
 * onBindViewHolder repeats the same offsets to map a position back to a book. The sort header's
 * label follows sortOrder, which SortMenuListener writes, and binding the footer drives paging
 * through the view model of collectionHandler's owner. Every collections row reuses the single
 * CollectionAdapter created at construction.
 */
package app.browse

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.ContentType as ProductType
import app.bookmark.ProgressSyncManager
import app.collections.CollectionAdapter
import app.collections.SectionAdapter
import app.dispatch3.ClickDispatcher
import listeners.BookActionListener
import app.ui.viewholders.BookItemViewHolder
import app.ui.viewholders.CollectionViewHolder
import app.ui.viewholders.ImageButtonViewHolder
import bookitems.BookItemBinding
import com.zenvivex.mirelia.databinding.ItemCollectionsRowBinding
import com.zenvivex.mirelia.databinding.ItemProgressPlateBinding
import com.zenvivex.mirelia.databinding.ItemSortHeaderBinding
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book

class BrowseAdapter(
    context: Context,
    private val booksManager: ProgressSyncManager,
    val productType: ProductType,
    collectionClickListener: CollectionClickHandler
) : SectionAdapter() {
    /**
     * Book rows in display order; a book's position is its index plus one, or plus two when
     * headers is non-empty.
     */
    val books = mutableListOf<Book>()
    /**
     * Only its emptiness is read here: any element turns on the collections row at position 0 and
     * shifts every other row down by one.
     */
    val headers = mutableListOf<Any>()
    /**
     * Created once in init and attached to every collections row holder on bind, so all such rows
     * share its items and listener.
     */
    val collectionAdapter: CollectionAdapter
    /**
     * Used only by the footer bind to reach the owner's view model for the next page; while it is
     * null, the footer triggers no loading.
     */
    var collectionHandler: CollectionClickHandler? = null
    /**
     * Despite the name, this is handed to each book row holder as its click listener when that
     * holder is created; holders created before it is set get no listener.
     */
    var footerListener: BookActionListener? = null
    var bookListener: app.listeners.BookActionListener? = null
    init {
        collectionAdapter = CollectionAdapter(productType, context)
        collectionAdapter.listener = collectionClickListener
    }
    override fun getItemCount(): Int {
        // Example: with headers non-empty, three books and endReached false, the count is 1 sort
        // header + 1 collections row + 3 books + 1 footer = 6.
        var count = 0
        count++
        if (headers.isNotEmpty()) count++
        count += books.size
        // The footer is counted only while more pages may come and at least one book exists, so an
        // empty list has no footer row.
        return if (!endReached && books.isNotEmpty()) {
            count + 1
        } else {
            count
        }
    }
    /**
     * Read by getItemCount, so changing it changes the row count and needs a notify call for
     * RecyclerView to see the change.
     */
    var endReached: Boolean = false
    override fun getItemViewType(position: Int): Int {
        var pos = position
        // Types: 1 collections row, 5 sort header, 2 book, 3 footer. Example without headers:
        // position 0 is 5, positions 1 to books.size are 2, and the next one is 3.
        if (headers.isNotEmpty()) {
            if (pos == 0) return 1
            pos--
        }
        if (pos == 0) return 5
        val booksIndex = pos - 1
        if (booksIndex < books.size) return 2
        return 3
    }
    /**
     * 1 selects the popular label and 2 the reading or listening label; any other value leaves the
     * header text as it was.
     */
    var sortOrder: Int = 2
    var sortMenuController: GenreFragment? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = holder.itemViewType
        if (itemType == 1) {
            val collectionHolder = holder as CollectionViewHolder
            collectionHolder.binding.recyclerView.adapter = collectionAdapter
            return
        }
        if (itemType == 2) {
            val step = if (headers.isNotEmpty()) 1 else 0
            // Undoes the offsets of getItemViewType: with headers non-empty, position 2 gives book
            // index 0.
            val bookIndex = position - (step + 1)
            (holder as BookItemViewHolder).bindBook(books[bookIndex])
            return
        }
        if (itemType != 3) {
            if (itemType != 5) return
            val context = holder.itemView.context
            val order = sortOrder
            if (order != 1) {
                if (order == 2) {
                    // Only ebooks and audiobooks have a label here; any other product type throws
                    // while the header is bound.
                    when (productType) {
                        ProductType.EBOOKS -> {
                            val imgHolder = holder as ImageButtonViewHolder
                            imgHolder.binding.titleLabel.text = context.getString(R.string.reading_now_title)
                        }
                        ProductType.AUDIOBOOKS -> {
                            val imgHolder = holder as ImageButtonViewHolder
                            imgHolder.binding.titleLabel.text = context.getString(R.string.listening_now_title)
                        }
                        else -> throw RuntimeException("Unsupported product type: $productType")
                    }
                }
            } else {
                val imgHolder = holder as ImageButtonViewHolder
                imgHolder.binding.titleLabel.text = context.getString(R.string.popular)
            }
            return
        }
        // Binding the footer requests the next page. Nothing is requested without a handler or
        // once items.size reaches totalCount.
        val consumer = collectionHandler
        if (consumer != null) {
            val owner = consumer.owner
            val vm = owner.viewModel
            if (vm.items.size >= vm.totalCount) return
            vm.loadNextPage()
        }
    }
    /**
     * An unknown view type throws, so this when must cover the same four codes that
     * getItemViewType returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val binding = ItemCollectionsRowBinding.inflate(LayoutInflater.from(parent.context), parent)
                return CollectionViewHolder(binding)
            }
            2 -> {
                val binding = BookItemBinding.inflate(LayoutInflater.from(parent.context), parent)
                val holder = BookItemViewHolder(binding, booksManager)
                footerListener?.let { holder.setItemClickListener(it) }
                return holder
            }
            3 -> {
                val footBinding = ItemProgressPlateBinding.inflate(LayoutInflater.from(parent.context), parent)
                val fl = footBinding.root
                val footHolder = ItemViewHolder(fl)
                return footHolder
            }
            5 -> {
                val binding = ItemSortHeaderBinding.inflate(LayoutInflater.from(parent.context), parent)
                val holder = ImageButtonViewHolder(binding, 0)
                holder.binding.imageButton.setOnClickListener(ClickDispatcher(1, this))
                return holder
            }
            else -> throw RuntimeException("Unsupported view type: $viewType")
        }
    }

    companion object
}
