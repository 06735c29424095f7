/*
 * Builds a home list: a collections row, one or two shelf rows, a header, the books in items, and
 * a loading row while more pages may follow. productType fixes the number of leading rows, and
 * item count, view type, item ID and binding all derive book indexes from that count. The nested
 * collections and shelf adapters are created once and reattached on each bind. Clicks and page
 * requests leave through shared flows, the shelf ones mapped from each shelf adapter's refresh
 * channel.
 */
package app.collections

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.billing.ContentType
import app.billing.Navigator
import app.bookmark.ProgressSyncManager
import app.browse.ItemViewHolder
import app.injection.DispatchHandler
import bookitems.BookItemBinding
import com.zenvivex.mirelia.databinding.ItemBookShelfBinding
import com.zenvivex.mirelia.databinding.ItemCollectionsRowBinding
import com.zenvivex.mirelia.databinding.ItemProgressPlateBinding
import com.zenvivex.mirelia.databinding.ItemSortHeaderBinding
import app.ui.viewholders.BookItemViewHolder
import app.ui.viewholders.BookShelfViewHolder
import app.ui.viewholders.CollectionViewHolder
import app.ui.viewholders.ImageButtonViewHolder
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeAdapter(
    val router: Navigator,
    private val productType: ContentType,
    private val booksManager: ProgressSyncManager,
    context: Context
) : StatefulAdapter() {
  val items = ArrayList<Book>()
  /**
   * Starts true, so no loading row appears until hasMore is set.
   */
  private var allLoaded: Boolean = true
  val booksAdapter: CollectionAdapter = CollectionAdapter(productType, context)
  /**
   * Used only to emit loadMoreItems from onBindViewHolder, which cannot suspend.
   */
  private val scope = CoroutineScope(Dispatchers.IO)

  private val readingNowChannel = MutableSharedFlow<List<Book>>(0, 7)
  private val listeningNowChannel = MutableSharedFlow<List<Book>>(0, 7)

  /** Collection clicks; the entry with id -1 is "show all". */
  val showAllClicks = MutableSharedFlow<Collection>(0, 1, BufferOverflow.DROP_OLDEST)
  /** The loading row at the end of the books was bound: the next page is wanted. */
  val loadMoreItems = MutableSharedFlow<Boolean>(0, 1, BufferOverflow.DROP_OLDEST)

  /** More pages may follow; the loading row shows while this is true. */
  var hasMore: Boolean
    get() = !allLoaded
    set(value) {
      // Stored inverted: hasMore = true sets allLoaded to false, adding one loading row to
      // getItemCount.
      allLoaded = !value
    }

  val listeningNowSection: BookListAdapter
  val readingNowSection: BookListAdapter

  init {
    // With a buffer of one and DROP_OLDEST, tryEmit never fails; an unread click is replaced by a
    // newer one.
    booksAdapter.listener = CollectionClickListener { collection -> showAllClicks.tryEmit(collection) }
    // Both shelves share booksManager; each gets its own click listener built on this adapter.
    listeningNowSection =
      BookListAdapter(
        BookClickAdapterListener(this, 0),
        booksManager,
      )

    readingNowSection =
      BookListAdapter(
        BookClickAdapterListener(this, 1),
        booksManager,
      )
  }

  /** The listening shelf's progress row was bound: its next page is wanted. */
  val loadMoreAudiobooks: Flow<Boolean>
    get() = listeningNowSection.refreshChannel.map { true }

  /** The reading shelf's progress row was bound: its next page is wanted. */
  val loadMoreEbooks: Flow<Boolean>
    get() = readingNowSection.refreshChannel.map { true }

  private fun requestAllBooks() {}

  override fun getItemCount(): Int =
    when (productType) {
      // Four fixed rows with both shelves, three otherwise; e.g. ANY with 10 books and hasMore
      // true gives 10 + 4 + 1 = 15.
      ContentType.ANY -> items.size + 4 + (if (!allLoaded) 1 else 0)
      else -> items.size + 3 + (if (!allLoaded) 1 else 0)
    }

  override fun getItemId(position: Int): Long =
    when (getItemViewType(position)) {
      BOOK_ITEM_TYPE -> {
        // Position 4 under ANY, or 3 otherwise, maps to items[0].
        val bookPosition = position - if (productType == ContentType.ANY) 4 else 3
        items[bookPosition].id.toLong()
      }
      else -> RecyclerView.NO_ID
    }

  override fun getItemViewType(position: Int): Int =
    when (productType) {
      ContentType.ANY ->
        when {
          position == 0 -> COLLECTIONS_TYPE
          position == 1 -> LISTENING_NOW_ITEM_TYPE
          position == 2 -> READING_NOW_ITEM_TYPE
          position == 3 -> ALL_BOOKS_HEADER_TYPE
          // Any position past the books is the loading row; getItemCount allows it only while
          // hasMore is true.
          position - 4 < items.size -> BOOK_ITEM_TYPE
          else -> LOADING_TYPE
        }
      else ->
        when {
          position == 0 -> COLLECTIONS_TYPE
          // EBOOKS shows the reading shelf; every other single-shelf type shows the listening
          // shelf.
          position == 1 -> if (productType == ContentType.EBOOKS) READING_NOW_ITEM_TYPE else LISTENING_NOW_ITEM_TYPE
          position == 2 -> ALL_BOOKS_HEADER_TYPE
          position - 3 < items.size -> BOOK_ITEM_TYPE
          else -> LOADING_TYPE
        }
    }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    // Dispatch uses the type the holder was created with; header rows have no branch and reach
    // only the super call.
    when (holder.itemViewType) {
      BOOK_ITEM_TYPE -> {
        val viewHolder = holder as BookItemViewHolder
        val book =
          if (getItemViewType(position) == BOOK_ITEM_TYPE) {
            val bookPosition =
              position - if (productType != ContentType.ANY) BOOK_POSITION_OFFSET
              else BOOK_POSITION_WITH_SHELVES_OFFSET
            items[bookPosition]
          } else {
            null
          }
        viewHolder.bindBook(book)
        viewHolder.setItemClickListener(
          BookClickAdapterListener(this, 2)
        )
      }
      LOADING_TYPE -> {
        // Each bind of the loading row emits one request, so rebinding it can request again; with
        // DROP_OLDEST the emit does not suspend.
        scope.launch {
          loadMoreItems.emit(true)
        }
      }
      READING_NOW_ITEM_TYPE -> {
        // The same section adapter instance goes to whichever holder shows the shelf.
        val viewHolder = holder as BookShelfViewHolder
        viewHolder.setAdapter(readingNowSection)
      }
      LISTENING_NOW_ITEM_TYPE -> {
        val viewHolder = holder as BookShelfViewHolder
        viewHolder.setAdapter(listeningNowSection)
      }
      COLLECTIONS_TYPE -> {
        val viewHolder = holder as CollectionViewHolder
        val rv = viewHolder.binding.recyclerView
        // The inner RecyclerView is given the single booksAdapter, whose clicks feed
        // showAllClicks.
        rv.adapter = booksAdapter
      }
    }
    super.onBindViewHolder(holder, position)
  }

  override fun onCreateViewHolder(parent: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
    return when (itemType) {
      BOOK_ITEM_TYPE -> {
        BookItemViewHolder(BookItemBinding.inflate(LayoutInflater.from(parent.context), parent),
          booksManager)
      }
      LOADING_TYPE -> {
        var bind = ItemProgressPlateBinding.inflate(LayoutInflater.from(parent.context), parent)
        ItemViewHolder(bind.root as FrameLayout)
      }
      READING_NOW_ITEM_TYPE -> {
        val binding = ItemBookShelfBinding.inflate(LayoutInflater.from(parent.context), parent)
        // Both shelves use the same layout and differ only in the title string passed in.
        BookShelfViewHolder(binding, parent.context.getString(R.string.reading_now_title))
      }
      LISTENING_NOW_ITEM_TYPE -> {
        val binding = ItemBookShelfBinding.inflate(LayoutInflater.from(parent.context), parent)
        BookShelfViewHolder(binding, parent.context.getString(R.string.listening_now_title))
      }
      COLLECTIONS_TYPE -> {
        val binding = ItemCollectionsRowBinding.inflate(LayoutInflater.from(parent.context), parent)
        CollectionViewHolder(binding)
      }
      ALL_BOOKS_HEADER_TYPE -> {
        val bind = ItemSortHeaderBinding.inflate(LayoutInflater.from(parent.context), parent)
        ImageButtonViewHolder(bind, 8)
      }
      else -> {
        // Unknown types fall back to a book row.
        val binding = BookItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        BookItemViewHolder(binding, booksManager)
      }
    }
  }

/**
 * View types must stay distinct; the two offsets must equal the number of leading rows counted in
 * getItemCount and getItemViewType.
 */
companion object {

  const val COLLECTIONS_TYPE = 4
  const val LOADING_TYPE = 1
  const val BOOK_ITEM_TYPE = 0

  const val LISTENING_NOW_ITEM_TYPE = 2
  const val READING_NOW_ITEM_TYPE = 3
  const val ALL_BOOKS_HEADER_TYPE = 5

  const val BOOK_POSITION_OFFSET = 3
  const val BOOK_POSITION_WITH_SHELVES_OFFSET = +4
}
}
