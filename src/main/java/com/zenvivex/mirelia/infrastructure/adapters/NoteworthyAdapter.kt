/*
 * Builds a sectioned list with fixed header rows first: recent collections, listening-now and/or
 * reading-now carousels, and a books header. Recommended books follow, and a progress row is added
 * while more pages remain. Which header rows appear depends on productType, and mItemsOffset must
 * equal the number of header rows getItemViewType returns before the books. The nested carousel
 * and collections adapters are owned here and fed through the set methods. Events leave through
 * shared flows emitted on a main-thread coroutine scope: collection clicks, recommendation page
 * requests, and the carousels' own page requests. Each setter captures the old item count and
 * passes it, with the new count, to ViewUtils.notifyRangeChanged.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.OnBookClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemBookBinding
import com.zenvivex.mirelia.databinding.ItemProgressBinding
import com.zenvivex.mirelia.databinding.LayoutBooksTypeHeaderBinding
import com.zenvivex.mirelia.databinding.LayoutCollectionsBinding
import com.zenvivex.mirelia.databinding.LayoutHorizontalBooksListBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.viewholders.BookViewHolder
import com.zenvivex.mirelia.ui.viewholders.BooksTypeViewHolder
import com.zenvivex.mirelia.ui.viewholders.CollectionsViewHolder
import com.zenvivex.mirelia.ui.viewholders.SimpleHorizontalViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class NoteworthyAdapter(
    private val router: Router,
    private val productType: ProductType,
    private val booksManager: BooksManager,
    context: Context
) : StatefulAdapter() {

    /**
     * View type ids; TYPE_ITEM is also the fallback case in onCreateViewHolder.
     */
    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_PROGRESS = 1
        const val TYPE_LISTENING_NOW = 2
        const val TYPE_READING_NOW = 3
        const val TYPE_COLLECTIONS = 4
        const val TYPE_BOOKS_HEADER = 5
    }

    /**
     * Holds only the recommendation books; adapter positions map into it by subtracting
     * mItemsOffset.
     */
    private val mRecommendations: MutableList<Book> = mutableListOf()
    /**
     * When false, getItemCount adds one trailing progress row.
     */
    private var mIsLastRecommendationsPage: Boolean = true
    private val mCollectionsAdapter = RecentCollectionsAdapter(productType, context)
    /**
     * The click lambda reads coroutineScope and collectionClicks, which are declared further down.
     * It only runs on a click, after construction has finished, so both are initialized by then.
     */
    init {
        mCollectionsAdapter.setOnItemClickListener {
            coroutineScope.launch {
                collectionClicks.emit(
                    it
                )
            }
        }

    }
    /**
     * Both carousels send a tapped book to the book screen, and each keeps its own next-page flow,
     * exposed below.
     */
    private val mListeningNowAdapter = BooksPlateAdapter(object : OnBookClickListener {
        override fun onBookClick(book: Book) {
            router.routeToBookScreen(book)
        }
    }, booksManager)
    private val mReadingNowAdapter = BooksPlateAdapter(object : OnBookClickListener {
        override fun onBookClick(book: Book) {
            router.routeToBookScreen(book)
        }
    }, booksManager)

    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * With default settings there is no replay, so a click emitted while nothing collects is lost.
     */
    val collectionClicks = MutableSharedFlow<Collection>()
    /**
     * Emits true each time the progress row binds, which can happen more than once for the same
     * page.
     */
    val loadNextRecommendationsPage = MutableSharedFlow<Boolean>()

    /**
     * Returns null for header and progress positions. For example, with EBOOKS the offset is 3, so
     * position 5 maps to mRecommendations[2].
     */
    private fun getItem(position: Int): Book? {
        return if (getItemViewType(position) == TYPE_ITEM) {
            mRecommendations[position - mItemsOffset]
        } else {
            null
        }
    }

    /**
     * Forwards the carousel's page-request flow, so callers collect it from this adapter.
     */
    val loadNextListeningNowPage
        get() = mListeningNowAdapter.nextPageFlow

    val loadNextReadingNowPage
        get() = mReadingNowAdapter.nextPageFlow

    /**
     * Number of header rows before the first book. ANY shows collections, listening, reading and
     * the books header, so 4. The single-type modes drop one carousel, so 3.
     */
    private val mItemsOffset: Int
        get() = when (productType) {
            ProductType.ANY -> 4
            ProductType.AUDIOBOOKS -> 3
            ProductType.EBOOKS -> 3
        }

    /**
     * For ANY with 10 books and more pages: 10 + 4 + 1 = 15 rows, and the last one is the progress
     * row.
     */
    override fun getItemCount(): Int =
        mRecommendations.size + mItemsOffset + if (!mIsLastRecommendationsPage) 1 else 0

    /**
     * Ids come from book ids only; header and progress rows return NO_ID.
     */
    override fun getItemId(position: Int): Long =
        if (getItemViewType(position) == TYPE_ITEM) {
            mRecommendations.get(position - mItemsOffset).id
        } else {
            RecyclerView.NO_ID
        }

    /**
     * Each branch hardcodes the same offset that mItemsOffset returns, so changing the header
     * layout means updating both places.
     */
    override fun getItemViewType(position: Int): Int {
        return when (productType) {
            ProductType.ANY -> {
                when (position) {
                    0 -> TYPE_COLLECTIONS
                    1 -> TYPE_LISTENING_NOW
                    2 -> TYPE_READING_NOW
                    3 -> TYPE_BOOKS_HEADER
                    else -> when {
                        // Past the books only the single progress row exists, since getItemCount
                        // adds at most one.
                        position - 4 >= mRecommendations.size -> TYPE_PROGRESS
                        else -> TYPE_ITEM
                    }
                }
            }
            ProductType.EBOOKS -> {
                when (position) {
                    0 -> TYPE_COLLECTIONS
                    1 -> TYPE_READING_NOW
                    2 -> TYPE_BOOKS_HEADER
                    else -> when {
                        position - 3 >= mRecommendations.size -> TYPE_PROGRESS
                        else -> TYPE_ITEM
                    }
                }
            }
            ProductType.AUDIOBOOKS -> {
                when (position) {
                    0 -> TYPE_COLLECTIONS
                    1 -> TYPE_LISTENING_NOW
                    2 -> TYPE_BOOKS_HEADER
                    else -> when {
                        position - 3 >= mRecommendations.size -> TYPE_PROGRESS
                        else -> TYPE_ITEM
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_ITEM -> {
                val itemHolder = holder as BookViewHolder
                itemHolder.book = getItem(position)
                itemHolder.onItemClickListener = object : OnBookClickListener {
                    override fun onBookClick(book: Book) {
                        router.routeToBookScreen(book)
                    }
                }
            }
            // Binding the progress row is the signal to load more. The emit runs in a launched
            // coroutine, because onBindViewHolder cannot suspend.
            TYPE_PROGRESS -> {
                coroutineScope.launch {
                    loadNextRecommendationsPage.emit(true)
                }
            }
            TYPE_LISTENING_NOW -> {
                val holder = holder as SimpleHorizontalViewHolder
                holder.adapter = mListeningNowAdapter
            }
            TYPE_READING_NOW -> {
                val holder = holder as SimpleHorizontalViewHolder
                holder.adapter = mReadingNowAdapter
            }
            // Every bound collections row receives the same nested adapter instance; the two
            // carousels likewise reuse one adapter each.
            TYPE_COLLECTIONS -> {
                (holder as CollectionsViewHolder).binding.recentCollections.apply {
                    adapter = mCollectionsAdapter
                }
            }
        }
        // Runs after the type-specific binding for every row type, including the books header,
        // which has no case above.
        super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // TYPE_ITEM goes to the else branch, so any unlisted type also gets a BookViewHolder.
        return when (viewType) {
            TYPE_PROGRESS -> {
                val binding = ItemProgressBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                object : RecyclerView.ViewHolder(binding.root) {}
            }
            TYPE_LISTENING_NOW -> {
                val binding = LayoutHorizontalBooksListBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                // Listening-now and reading-now share one layout and differ only in the title
                // string.
                SimpleHorizontalViewHolder(
                    binding,
                    parent.context.getString(R.string.listening_now_title)
                )
            }
            TYPE_READING_NOW -> {
                val binding = LayoutHorizontalBooksListBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                SimpleHorizontalViewHolder(
                    binding,
                    parent.context.getString(R.string.reading_now_title)
                )
            }
            TYPE_BOOKS_HEADER -> {
                val binding = LayoutBooksTypeHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                BooksTypeViewHolder(binding, 8)
            }
            TYPE_COLLECTIONS -> {
                val binding = LayoutCollectionsBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                CollectionsViewHolder(binding)
            }
            else -> {
                val binding = ItemBookBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                BookViewHolder(binding, booksManager)
            }
        }
    }

    /**
     * Clears every section, including the nested adapters. The count is captured before clearing,
     * so the refresh covers both sizes, e.g. 15 rows before and 4 after for ANY.
     */
    fun reset() {
        val pos = itemCount
        mRecommendations.clear()
        mCollectionsAdapter.setCollections(null, 0)
        mListeningNowAdapter.setBooks(null, true)
        mReadingNowAdapter.setBooks(null, true)
        mIsLastRecommendationsPage = true
        ViewUtils.notifyRangeChanged(this, 0, itemCount, pos)
    }

    /**
     * Replaces the list instead of appending to it, so books from earlier pages stay only if they
     * are included in items2. Null leaves the list empty.
     */
    fun setRecommendations(items2: List<Book>?, isLastPage: Boolean) {
        val pos = itemCount
        mRecommendations.clear()
        items2?.let {
            mRecommendations.addAll(it)
        }
        mIsLastRecommendationsPage = isLastPage
        ViewUtils.notifyRangeChanged(this, 0, itemCount, pos)
    }

    /**
     * Sends no notification from this adapter; only the nested collections adapter is updated, and
     * this adapter's row count does not change.
     */
    fun setRecentCollections(collections: List<Collection>?, originalCategoryId: Int) {
        mCollectionsAdapter.setCollections(collections, originalCategoryId)
    }

    /**
     * The row count here does not depend on carousel contents, so old and new counts are equal,
     * and the full range is passed on.
     */
    fun setReadingNowItems(items2: List<Book>?, isLastPage: Boolean) {
        val pos = itemCount
        mReadingNowAdapter.setBooks(items2, isLastPage)
        ViewUtils.notifyRangeChanged(this, 0, itemCount, pos)
    }

    fun setListeningNowItems(items2: List<Book>?, isLastPage: Boolean) {
        val pos = itemCount
        mListeningNowAdapter.setBooks(items2, isLastPage)
        ViewUtils.notifyRangeChanged(this, 0, itemCount, pos)
    }
}
