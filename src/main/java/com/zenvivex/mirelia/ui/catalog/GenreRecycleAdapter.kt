/*
 * Feeds a RecyclerView with one linear list: an optional collections row, a books header with a
 * sort popup, the books, and a trailing progress row while more pages remain. getItemCount,
 * getItemViewType and onBindViewHolder each work out the same position offsets from whether
 * collections exist, so they must be changed together. When the progress row is bound, the adapter
 * asks the listener for the next page. The setters replace the data and report changes through
 * ViewUtils.notifyRangeChanged with the item counts from before and after. Choosing an entry in
 * the header's sort popup sets booksType and reports 1 (popular) or 2 (reading/listening now).
 */
package com.zenvivex.mirelia.ui.catalog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemBookBinding
import com.zenvivex.mirelia.databinding.ItemProgressBinding
import com.zenvivex.mirelia.databinding.LayoutBooksTypeHeaderBinding
import com.zenvivex.mirelia.databinding.LayoutCollectionsBinding
import com.zenvivex.mirelia.infrastructure.adapters.AbsAdapter
import com.zenvivex.mirelia.infrastructure.adapters.RecentCollectionsAdapter
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.viewholders.BookViewHolder
import com.zenvivex.mirelia.ui.viewholders.BooksTypeViewHolder
import com.zenvivex.mirelia.ui.viewholders.CollectionsViewHolder
import listeners.BookClickListener
import listeners.SortButtonClickListener

class GenreRecycleAdapter(context: Context, private val booksManager: BooksManager,  private val productType: ProductType,  collectionClickListener: RecentCollectionsAdapter.CollectionClickListener) : AbsAdapter<RecyclerView.ViewHolder>() {
    private val books = ArrayList<Book>()
    private val collections = ArrayList<Collection>()
    private var isLastPage = false
    /**
     * Header mode: 1 selects the popular label and 2 the reading/listening now label. The starting
     * value TYPE_ITEM equals 2.
     */
    private var booksType: Int = TYPE_ITEM
    /**
     * All collections are drawn by this nested adapter inside a single row of the outer list.
     */
    private val collectionsAdapter = RecentCollectionsAdapter(productType, context)

    var onItemClickListener: BookClickListener? = null
    var onRequestNextPageListener: NextPageListener? = null
    var onSortButtonClickListener: SortButtonClickListener? = null

    init {
        collectionsAdapter.setOnItemClickListener(collectionClickListener)
    }


    interface NextPageListener {
        fun onNextPage()
    }

    /**
     * Example: 3 collections, 10 books and not the last page give 1 + 1 + 10 + 1 = 13 rows. With
     * no books there is no progress row, even when more pages remain, so an empty list never asks
     * for the next page.
     */
    override fun getItemCount(): Int {
        var itemsCount = 0

        // collections and books in ONE linear layout - add up together
        val collectionsCount = if (collections.size > 0) 1 else 0
        // +1 2nd level header
        itemsCount += collectionsCount + 1 + books.size

        // Add progress indicator
        if (!isLastPage && books.size > 0) {
            itemsCount++
        }
        return itemsCount
    }

    /**
     * Example with collections and 10 books: position 0 is the collections row, 1 the header, 2 to
     * 11 the books, and 12 the progress row. Without collections every position shifts down by
     * one.
     */
    override fun getItemViewType(position: Int): Int {
        var currentPosition = position
        if (collections.size > 0) {
            if (currentPosition == 0) {
                return TYPE_COLLECTIONS
            }
            currentPosition--
        }
        if (currentPosition == 0) {
            return TYPE_BOOKS_HEADER
        }
        currentPosition--
        return if (currentPosition < books.size) {
            TYPE_ITEM
        } else {
            TYPE_PROGRESS // add progress indicator
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = holder.getItemViewType()
        when (viewType) {
            // The book index is position minus the header, minus one more when the collections row
            // exists; for example, position 2 with collections maps to books[0].
            TYPE_ITEM -> {
                (holder as BookViewHolder).setBook(books[position - 1 - if (collections.size > 0) 1 else 0 ])

            }
            TYPE_COLLECTIONS -> {
                (holder as CollectionsViewHolder).binding.recentCollections.adapter = collectionsAdapter
            }
            TYPE_PROGRESS -> {
                // Runs each time the progress row is bound, which happens when it scrolls into
                // view at the end of the list.
                onRequestNextPageListener?.onNextPage()
            }
            TYPE_BOOKS_HEADER -> {
                val context = holder.itemView.context
                // Any booksType other than 1 or 2 leaves the header label as it was.
                when (booksType) {
                    1 -> (holder as BooksTypeViewHolder).setBooksLabel(context.getString(R.string.popular))

                    2 -> {
                        when(productType) {
                            // Product types other than EBOOKS and AUDIOBOOKS throw on the next
                            // line.
                            ProductType.EBOOKS -> (holder as BooksTypeViewHolder).setBooksLabel(context.getString(R.string.reading_now_title))
                            ProductType.AUDIOBOOKS -> (holder as BooksTypeViewHolder).setBooksLabel(context.getString(R.string.listening_now_title))
                            else -> throw RuntimeException("Unsupported product type: $productType")
                        }

                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A view type outside the four constants throws a RuntimeException.
        when (viewType) {
            TYPE_COLLECTIONS -> {
                val binding = LayoutCollectionsBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                val holder = CollectionsViewHolder(binding)
                return holder
            }

            TYPE_ITEM -> {
                val binding = ItemBookBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                val holder = BookViewHolder(binding, booksManager)
                holder.setOnItemClickListener(object : BookClickListener {
                    // Detail clicks are dropped; only plain book clicks reach onItemClickListener.
                    override fun onBookDetailsClick(book: Book) {
                    }

                    override fun onBookClick(book: Book) {
                        onItemClickListener?.onBookClick(book)
                    }
                })
                return holder
            }
            TYPE_PROGRESS -> {
                val binding = ItemProgressBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                // The progress row needs no binding, so a bare anonymous holder is enough.
                return object : RecyclerView.ViewHolder(binding.getRoot()) {}
            }
            TYPE_BOOKS_HEADER -> {
                val binding = LayoutBooksTypeHeaderBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
                val holder = BooksTypeViewHolder(binding, 0)
                holder.setOnSortButtonClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val menu = PopupMenu(view.context, view)
                        menu.inflate(R.menu.books_sorting)

                        // This menu entry is renamed per product type so that it matches the
                        // header label for mode 2.
                        val listeningNowItem = menu.menu.findItem(R.id.listening_now)
                        val name = when(productType) {
                            ProductType.EBOOKS ->  view.context.getString(R.string.reading_now_title)
                            ProductType.AUDIOBOOKS -> view.context.getString(R.string.listening_now_title)
                            else -> throw RuntimeException("Unsupported product type: $productType")
                        }
                        listeningNowItem.title = name
                        menu.setOnMenuItemClickListener({ menuItem ->
                            when(menuItem.itemId) {
                                R.id.listening_now -> {
                                    // Only the field and the listener are updated here. The header
                                    // label changes once the row is rebound, for example through
                                    // setBooksType.
                                    booksType = 2
                                    if (onSortButtonClickListener != null) {
                                        onSortButtonClickListener?.onSortChanged(2)
                                    }
                                }
                                R.id.popular -> {
                                    booksType = 1
                                    if (onSortButtonClickListener != null) {
                                        onSortButtonClickListener?.onSortChanged(1)
                                    }
                                }
                                else -> return@setOnMenuItemClickListener false
                            }
                            // Returning true marks the click as handled; unknown items return
                            // false above.
                            true
                        })
                        menu.show()
                    }
                })
                return holder
            }
            else -> {
                throw RuntimeException("Unsupported view type: $viewType")
            }
        }
    }

    /**
     * A null list keeps the current books but still updates isLastPage. The counts before and
     * after let ViewUtils cover rows that were added or removed.
     */
    fun setBooks(books: List<Book>?, isLastPage: Boolean) {
        val countBefore = getItemCount()
        if (books != null) {
            this.books.clear()
            this.books.addAll(books)
        }
        this.isLastPage = isLastPage
        ViewUtils.notifyRangeChanged(this, 0, getItemCount(), countBefore)
    }

    fun setBooksType(booksType: Int) {
        this.booksType = booksType
        // The row count does not depend on booksType, so before and after are equal and the
        // existing rows, the header among them, are rebound.
        ViewUtils.notifyRangeChanged(this, 0, getItemCount(), getItemCount())
    }

    fun setCollections(collections: List<Collection>?, limit: Int) {
        val countBefore = getItemCount()
        // Cleared even when the argument is null, so null removes the collections row; setBooks
        // keeps its old data on null instead.
        this.collections.clear()
        if (collections != null) {
             this.collections.addAll(collections)
        }
        // The nested adapter receives the list along with the caller's limit.
        collectionsAdapter.setCollections(this.collections, limit)
        ViewUtils.notifyRangeChanged(this, 0, getItemCount(), countBefore);
    }

    companion object {
        const val TYPE_COLLECTIONS = 1
        const val TYPE_ITEM = 2
        const val TYPE_PROGRESS = 3
        const val TYPE_BOOKS_HEADER = 5
    }
}
