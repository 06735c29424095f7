/*
 * Binds one book to a catalog item: title, author, cover width by product type, a reading-progress
 * state and a Picasso-loaded cover. Assigning the book property does all the binding, using
 * progress from BooksManager. Click handlers read the book at click time, so listeners set once
 * still work after the holder is rebound.
 */
package com.zenvivex.mirelia.ui.viewholders

import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import callbacks.BookClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemBookBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.shared.ImageType
import com.squareup.picasso.Picasso

class BookViewHolder(
    private val binding: ItemBookBinding,
    private val booksManager: BooksManager
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * The `= null` initializer writes the backing field directly. The setter first runs after
     * construction, once coverSide and ebookCoverAspectRatio below are loaded.
     */
    var book: Book? = null
        set(book) {
            field = book
            binding.favorite.book = book
            // Cancelling first stops an earlier book's cover from landing on this recycled view. A
            // null book stops right after this.
            Picasso.get().cancelRequest(binding.bookImage)
            val currentBook = book ?: return
            binding.bookTitle.text = book.title
            binding.author.text = book.getAuthor(itemView.context)
            // The result is a fraction where 1.0 means finished. Ebooks divide the stored progress
            // by 1E6, so 500000 gives 0.5. Other books divide by length, using 1.0 when length is
            // 0 to avoid dividing by zero.
            val progressMinutes = if (book.productType == ProductType.EBOOKS) {
                binding.bookImage.layoutParams.width = (coverSide * ebookCoverAspectRatio).toInt()
                booksManager.getProgress(book.id) / 1E6
            } else {
                binding.bookImage.layoutParams.width = coverSide
                booksManager.getProgress(book.id) / (if (book.length == 0.0) 1.0 else book.length)
            }
            // At 1.0 or more, the finished border and marker replace the bar. Between 0 and 1 the
            // bar shows whole percent, so 0.427 gives 42. Zero hides all three views.
            if (progressMinutes >= 1.0) {
                binding.progress.visibility = View.GONE
                binding.finishedBorder.visibility = View.VISIBLE
                binding.finishedMarker.visibility = View.VISIBLE
            } else if (progressMinutes > 0) {
                binding.progress.visibility = View.VISIBLE
                binding.progress.progress = (progressMinutes * 100).toInt()
                binding.finishedBorder.visibility = View.GONE
                binding.finishedMarker.visibility = View.GONE
            } else {
                binding.progress.visibility = View.GONE
                binding.finishedBorder.visibility = View.GONE
                binding.finishedMarker.visibility = View.GONE
            }
            // Without a SmallSquare image, no cover load starts.
            val image = ImageUtils.getImage(currentBook.images, ImageType.SmallSquare) ?: return
            Picasso.get()
                .load(image.url)
                .fit()
                .centerCrop()
                .into(binding.bookImage)
        }
    private val coverSide: Int = itemView.context.resources.getDimensionPixelSize(R.dimen.catalog_image_side)
    private val ebookCoverAspectRatio: Float =
        ResourcesCompat.getFloat(itemView.context.resources, R.dimen.epub_cover_aspect_ratio)

    fun setOnItemClickListener(onItemClickListener: BookClickListener) {
        itemView.setOnClickListener { book?.let { onItemClickListener.onBookClick(it) } }
        itemView.setOnLongClickListener {
            book?.let { onItemClickListener.onBookLongClick(it) }
            // Returning true consumes the long click even when no book is bound.
            true
        }
    }
}
