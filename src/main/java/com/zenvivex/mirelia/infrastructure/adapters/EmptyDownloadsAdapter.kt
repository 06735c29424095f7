/*
 * Fills an empty downloads screen. Position 0 is an info row whose label has "%%" replaced by a
 * tinted, half-size download icon. Position 1 is a horizontal recommendations list backed by a
 * nested BooksPlateAdapter, and it exists only while that adapter has rows. setRecommendations
 * feeds that adapter with isLastPage true, so it never shows a progress row. The horizontal list's
 * layout manager state is saved on detach and restored on attach and bind, so its scroll position
 * survives the row leaving the screen.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Parcelable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import callbacks.BookClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.EmptyDownloadsViewBinding
import com.zenvivex.mirelia.databinding.LayoutHorizontalBooksListBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.viewholders.SimpleHorizontalViewHolder

class EmptyDownloadsAdapter(booksManager: BooksManager, onBookClickListener: BookClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val recommendationsAdapter = BooksPlateAdapter(onBookClickListener, booksManager)
    private var recommendationsAdapterState: Parcelable? = null

    override fun getItemCount(): Int {
        // The nested adapter is always fed as the last page, so its count equals the number of
        // recommended books. Zero books hides the second row.
        return if (recommendationsAdapter.itemCount > 0) 2 else 1
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> viewTypeInfo
            1 -> viewTypeRecommendations
            else -> throw RuntimeException("Unsupported view type")
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        when (vh.itemViewType) {
            viewTypeRecommendations -> {
                (vh as SimpleHorizontalViewHolder).apply {
                    setAdapter(recommendationsAdapter)
                    recommendationsAdapterState?.let {
                        // Restoring on bind keeps a freshly bound list at its previously saved
                        // scroll position.
                        vh.layoutManager.onRestoreInstanceState(it)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            viewTypeInfo -> {
                val binding: EmptyDownloadsViewBinding = EmptyDownloadsViewBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )

                val infoText = SpannableString(binding.bodyLabel.text)

                // The "%%" placeholder in the label is replaced with the download icon
                val iconDrawable = ContextCompat.getDrawable(parent.context, R.drawable.ic_download_activated)!!
                iconDrawable.colorFilter = PorterDuffColorFilter(
                    ResourcesCompat.getColor(parent.resources, R.color.text_primary, null),
                    PorterDuff.Mode.SRC_IN
                )
                // Bounds are half the intrinsic size; for example, a 48×48 drawable is drawn at
                // 24×24.
                iconDrawable.setBounds(
                    0, 0, iconDrawable.intrinsicWidth / 2, iconDrawable.intrinsicHeight / 2
                )
                val imageSpan = ImageSpan(iconDrawable, ImageSpan.ALIGN_BASELINE)
                // The label must contain "%%". Otherwise indexOf returns -1 and setSpan rejects
                // the resulting range.
                val imageSpanIndex = infoText.indexOf("%%")
                // The span covers both placeholder characters, so the icon is drawn in their
                // place.
                infoText.setSpan(imageSpan, imageSpanIndex, imageSpanIndex + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                binding.bodyLabel.text = infoText

                object : RecyclerView.ViewHolder(binding.root) {}
            }
            viewTypeRecommendations -> {
                val binding = LayoutHorizontalBooksListBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                SimpleHorizontalViewHolder(binding, parent.context.getString(R.string.you_may_like))
            }
            else -> {
                throw RuntimeException("Unsupported view type")
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is SimpleHorizontalViewHolder) {
            recommendationsAdapterState?.let {
                holder.layoutManager.onRestoreInstanceState(it)
            }
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is SimpleHorizontalViewHolder) {
            // Saving here captures the scroll position before the row is recycled or scrolled
            // away, ready for the next attach or bind.
            recommendationsAdapterState = holder.layoutManager.onSaveInstanceState()
        }
    }

    fun setRecommendations(books: List<Book>?) {
        val oldCount = itemCount
        // Passing true means the nested adapter never shows a progress row or emits on
        // nextPageFlow.
        recommendationsAdapter.setBooks(books, true)
        // oldCount is read before the nested update, so a transition between 1 and 2 rows can be
        // told apart.
        ViewUtils.updateItems(this, 0, itemCount, oldCount)
    }

    companion object {
        private const val viewTypeInfo = 0
        private const val viewTypeRecommendations = 1
    }
}
