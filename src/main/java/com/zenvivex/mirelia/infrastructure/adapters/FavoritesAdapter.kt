/*
 * Splits a flat list of favorite books into RecyclerView rows, with each row a FavoriteViewHolder
 * holding up to PAGE_SIZE books. An empty list shows one empty-state row instead. setItems
 * replaces the whole list and the last-page flag, then refreshes everything. When the final row
 * binds and more pages exist, the listener is asked once for the next page. The flag is cleared at
 * that moment, so further binds send no request until setItems is called again with isLastPage
 * false.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.ui.viewholders.FavoriteViewHolder
import kotlin.math.min

// Number of favorite books shown by one FavoriteViewHolder
private const val PAGE_SIZE = 8

class FavoritesAdapter(
    private val productType: ProductType,
    private val loadNextFavoritePageListener: LoadNextFavoritePageListener,
    private val mOnBookClickListener: View.OnClickListener,
    private val mOnPlayClickListener: View.OnClickListener,
    private val mOnOpenRecommendationsClickListener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called from onBindViewHolder when the last row binds and the last-page flag is still false.
     */
    interface LoadNextFavoritePageListener {
        fun onLoadNextPage()
    }

    private val typeItem = 0
    private val typeEmpty = 1
    private val items: MutableList<Book> = mutableListOf()
    /**
     * Starts true, so no page is requested before the first setItems call.
     */
    private var isLastPage = true

    /**
     * Rounds up: 17 books give 17 / 8 = 2 full rows plus 1 for the remainder, so 3 rows. An empty
     * list still yields 1 row, for the empty view.
     */
    override fun getItemCount(): Int =
        if (items.size > 0)
            (items.size / PAGE_SIZE) + if (items.size % PAGE_SIZE > 0) 1 else 0
        else 1

    /**
     * Every position gets the same type, because the list is either all book rows or one empty
     * row.
     */
    override fun getItemViewType(position: Int) =
        if (items.isNotEmpty()) typeItem else typeEmpty

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == typeItem) {
            // For row 2 with 17 books, start is 16 and end is min(24, 17) = 17, so the holder gets
            // one book.
            val startPosition = position * PAGE_SIZE
            val endPosition = min(startPosition + PAGE_SIZE, items.size)
            val items2 = items.slice(startPosition until endPosition)

            (holder as FavoriteViewHolder).items = items2
        }
        // This also runs for the empty row, since itemCount is 1 then.
        if (position == itemCount - 1) {
            if (!isLastPage) {
                // Set before calling the listener, so a rebind of the last row while loading does
                // not send a second request.
                isLastPage = true
                loadNextFavoritePageListener.onLoadNextPage()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeEmpty) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.layout_empty_favorite, parent, false
            )
            object : RecyclerView.ViewHolder(view) {}
        } else {
            // ProductType.ANY throws here instead of choosing a layout, so a non-empty list needs
            // an EBOOKS or AUDIOBOOKS adapter.
            val layoutId = when (productType) {
                ProductType.ANY -> throw RuntimeException("Unsupported product type")
                ProductType.EBOOKS -> R.layout.layout_favorite_ebooks
                ProductType.AUDIOBOOKS -> R.layout.layout_favorite_audiobooks
            }
            val view = LayoutInflater.from(parent.context).inflate(
                layoutId, parent, false
            )
            return FavoriteViewHolder(
                view,
                mOnBookClickListener,
                mOnPlayClickListener,
                mOnOpenRecommendationsClickListener,
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items2: List<Book>?, isLastPage: Boolean) {
        // Copies the given books into the owned list; null leaves it empty and shows the empty
        // row.
        items.clear()
        items2?.let { items.addAll(it) }
        this.isLastPage = isLastPage
        notifyDataSetChanged()
    }
}
