/*
 * Shows a vertical list of shelf rows (favorites, in progress, finished, viewed, recommendations),
 * and each row hosts its own nested horizontal adapter. Rows follow the Section declaration order.
 * A row appears only while its nested adapter has items, except favorites, which always takes a
 * row. getItemViewType maps a position to a Section ordinal, onCreateViewHolder inflates the
 * holder for that ordinal, and onBindViewHolder attaches the nested adapter and title. The setters
 * fill the nested adapters and refresh the whole list, and clicks from any row are forwarded to
 * the fragment's listener.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.BookClickListener
import callbacks.BookClickListener2
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.LayoutFavoritesBinding
import com.zenvivex.mirelia.databinding.LayoutHorizontalBooksListBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.ui.mybooks.RemoteBooksFragment
import com.zenvivex.mirelia.ui.viewholders.FavoritesViewHolder
import com.zenvivex.mirelia.ui.viewholders.SimpleHorizontalViewHolder

class RemoteBooksAdapter(
    private val productType: ProductType,
    private val loadNextFavoritePageListener: FavoritesAdapter.LoadNextFavoritePageListener,
    private val booksManager: BooksManager,
    private val onBookClickListener: RemoteBooksFragment.BookDeleteListener,
    private val onPlayClickListener: View.OnClickListener,
    private val onOpenRecommendationsClickListener: View.OnClickListener,
) : StatefulAdapter() {
    /**
     * The three plate adapters differ only in the Section passed to delete2, which tells the
     * fragment which shelf a delete came from. Each is created lazily on first access.
     */
    private val listeningAdapter: BooksPlateAdapter by lazy {
        BooksPlateAdapter(object : BookClickListener {
            override fun onDeleteClick(book: Book) {
                onBookClickListener.delete2(book, Section.CURRENT)
            }

            override fun onBookClick(book: Book) {
                onBookClickListener.onBookClick(book)
            }
        }, booksManager)
    }

    private val listenedAdapter: BooksPlateAdapter by lazy {
        BooksPlateAdapter(object : BookClickListener {
            override fun onDeleteClick(book: Book) {
                onBookClickListener.delete2(book, Section.LISTENED)
            }

            override fun onBookClick(book: Book) {
                onBookClickListener.onBookClick(book)
            }
        }, booksManager)
    }

    private val viewedAdapter: BooksPlateAdapter by lazy {
        BooksPlateAdapter(object : BookClickListener {
            override fun onDeleteClick(book: Book) {
                onBookClickListener.delete2(book, Section.VIEWED)
            }

            override fun onBookClick(book: Book) {
                onBookClickListener.onBookClick(book)
            }
        }, booksManager)
    }

    /**
     * Uses BookClickListener2 and overrides only onBookClick, so this row forwards no delete to
     * delete2.
     */
    private val recommendationsAdapter: BooksPlateAdapter by lazy {
        BooksPlateAdapter(object : BookClickListener2() {
            override fun onBookClick(book: Book) {
                onBookClickListener.onBookClick(book)
            }
        }, booksManager)
    }

    /**
     * Favorites report clicks as a View, so the book is recovered from the view's tag in
     * handleBookClick.
     */
    private val favoritesAdapter: FavoritesAdapter by lazy {
        FavoritesAdapter(
            productType,
            loadNextFavoritePageListener,
            { view -> handleBookClick(view) },
            onPlayClickListener,
            onOpenRecommendationsClickListener
        )
    }

    /**
     * These counts read the nested adapters directly, so reading one creates that adapter if it
     * does not exist yet.
     */
    val favoritesCount: Int
        get() = favoritesAdapter.itemCount

    val listenedItemsCount: Int
        get() = listenedAdapter.itemCount

    val listeningItemsCount: Int
        get() = listeningAdapter.itemCount

    /**
     * Declaration order is the on-screen row order, and each ordinal doubles as the view type, so
     * reordering entries changes both the layout and the type mapping.
     */
    enum class Section {
        FAVORITES,
        CURRENT,
        LISTENED,
        VIEWED,
        RECOMMENDATIONS
    }

    /**
     * Relies on the clicked view's tag holding a Book; any other tag makes the cast throw.
     */
    private fun handleBookClick(book: View) {
        onBookClickListener.onBookClick(book.tag as Book)
    }

    // Each non-empty section takes one row; favorites are always shown.
    private fun numberOfItemsInSection(section: Section): Int {
        return when (section) {
            Section.CURRENT -> if (listeningAdapter.itemCount > 0) 1 else 0
            Section.VIEWED -> if (viewedAdapter.itemCount > 0) 1 else 0
            Section.LISTENED -> if (listenedAdapter.itemCount > 0) 1 else 0
            Section.RECOMMENDATIONS -> if (recommendationsAdapter.itemCount > 0) 1 else 0
            Section.FAVORITES -> 1
        }
    }

    /**
     * Sums one row per visible section; for example, favorites plus a non-empty in-progress row
     * gives 2. reduce cannot fail here because the enum is never empty.
     */
    override fun getItemCount(): Int {
        return Section.values().map {
            numberOfItemsInSection(it)
        }.reduce { acc, i -> acc + i }
    }

    /**
     * Walks sections in declaration order and counts the visible ones already passed; the set
     * serves only as that counter. For example, with favorites and listened visible and current
     * empty, position 0 gives FAVORITES and position 1 gives LISTENED. A position at or past
     * getItemCount falls through to the exception.
     */
    override fun getItemViewType(position: Int): Int {
        val activeSections = mutableSetOf<Section>()
        for (section in Section.values()) {
            if (numberOfItemsInSection(section) > 0) {
                if (activeSections.size == position) {
                    return section.ordinal
                }
                activeSections.add(section)
            }
        }
        throw RuntimeException("Unsupported view type")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reverses getItemViewType: the stored view type is the Section ordinal, so indexing
        // values() with it recovers the section.
        val type = Section.values()[holder.itemViewType]
        when (type) {
            Section.CURRENT -> (holder as SimpleHorizontalViewHolder).apply {
                setAdapter(listeningAdapter)
                // Replaces the title given in onCreateViewHolder, so ebooks read "continue
                // reading" rather than the listening text.
                setTitle(
                    holder.itemView.context.getString(
                        if (productType === ProductType.EBOOKS) R.string.continue_reading
                        else R.string.continue_listening
                    )
                )
            }

            Section.VIEWED -> (holder as SimpleHorizontalViewHolder).setAdapter(viewedAdapter)
            Section.LISTENED -> (holder as SimpleHorizontalViewHolder).apply {
                setAdapter(listenedAdapter)
                // Same product-type switch as the in-progress row, here between the reading and
                // listening titles for finished books.
                setTitle(
                    holder.itemView.context.getString(
                        if (productType === ProductType.EBOOKS) R.string.recently_read
                        else R.string.recently_listened
                    )
                )
            }

            Section.RECOMMENDATIONS -> (holder as SimpleHorizontalViewHolder).setAdapter(
                recommendationsAdapter
            )

            Section.FAVORITES -> (holder as FavoritesViewHolder).setAdapter(favoritesAdapter)
        }
        super.onBindViewHolder(holder, position)
    }

    /**
     * Each branch matches one Section ordinal. The titles passed here are the initial ones; the
     * CURRENT and LISTENED titles are replaced at bind time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == Section.CURRENT.ordinal) {
            return SimpleHorizontalViewHolder(
                LayoutHorizontalBooksListBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                parent.context.getString(R.string.continue_listening)
            )
        } else if (viewType == Section.LISTENED.ordinal) {
            return SimpleHorizontalViewHolder(
                LayoutHorizontalBooksListBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                ),
                parent.context.getString(R.string.recently_listened)
            )
        } else if (viewType == Section.RECOMMENDATIONS.ordinal) {
            return SimpleHorizontalViewHolder(
                LayoutHorizontalBooksListBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                parent.context.getString(R.string.you_may_like)
            )
        } else if (viewType == Section.VIEWED.ordinal) {
            return SimpleHorizontalViewHolder(
                LayoutHorizontalBooksListBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ),
                parent.context.getString(R.string.recently_viewed)
            )
        } else if (viewType == Section.FAVORITES.ordinal) {
            return FavoritesViewHolder(
                LayoutFavoritesBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        } else {
            throw RuntimeException("Unsupported view type")
        }
    }

    /**
     * Synchronized on the adapter instance, so this method, setRecommendations and setViewed never
     * run at the same time on one adapter.
     */
    @Synchronized
    @SuppressLint("NotifyDataSetChanged")
    fun setBooks(list: List<Book>?) {
        // A null or empty list clears only the in-progress and finished rows; the viewed,
        // recommendations and favorites rows keep their contents.
        if (list.isNullOrEmpty()) {
            this.listenedAdapter.setBooks(null, true)
            this.listeningAdapter.setBooks(null, true)
            notifyDataSetChanged()
            return
        }
        val filtered: MutableList<Book> = ArrayList(list)
        // Reads each book's last-viewed value once up front so sorting does not query booksManager
        // on every comparison; for duplicate ids the later book's entry wins.
        val lastViewed = filtered.associate { book ->
            val lastViewed = booksManager.lastViewed(book.id())
            book.id() to lastViewed
        }
        // Most recently viewed first, so both resulting rows keep that order.
        val sorted = filtered.sortedWith(BookOrderComparator(lastViewed))
        // Split into books still in progress and books already finished.
        val current: MutableList<Book> = ArrayList()
        val listened: MutableList<Book> = ArrayList()
        for (book in sorted) {
            // Ebooks compare against a fixed threshold instead of their duration. For an audiobook
            // with duration 3600, a position of 3599 keeps it in progress and 3600 moves it to
            // finished.
            val duration =
                if (book.productType() === ProductType.EBOOKS) 1_000_000 else book.duration()
            if (booksManager.listenedPosition(book.id()) < duration) {
                current.add(book)
            } else {
                listened.add(book)
            }
        }
        // Both rows are replaced together, then the whole outer list is refreshed, because a row
        // may appear or vanish when its count changes.
        this.listeningAdapter.setBooks(current, true)
        this.listenedAdapter.setBooks(listened, true)
        notifyDataSetChanged()
    }

    /**
     * Passes the paging flag straight to the favorites adapter. The favorites row always exists,
     * so the row count does not depend on this list.
     */
    fun setFavorites(list: List<Book>?, isBeginning: Boolean) {
        favoritesAdapter.setItems(list, isBeginning)
    }

    @Synchronized
    @SuppressLint("NotifyDataSetChanged")
    fun setRecommendations(list: List<Book>?) {
        // If the nested adapter then reports zero items, the recommendations row drops out on the
        // refresh that follows.
        recommendationsAdapter.setBooks(list, true)
        notifyDataSetChanged()
    }

    @Synchronized
    @SuppressLint("NotifyDataSetChanged")
    fun setViewed(list: List<Book>?) {
        // Same pattern for the viewed row: its visibility follows the new count after the full
        // refresh.
        viewedAdapter.setBooks(list, true)
        notifyDataSetChanged()
    }
}
