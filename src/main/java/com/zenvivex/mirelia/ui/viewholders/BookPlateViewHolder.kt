/*
 * Binds one book tile in a horizontal plate, showing the title, authors, favourite state, cover
 * and reading progress. Pixel sizes are resolved once in init; setBook then sets the cover width
 * by product type, places a guideline relative to that width, and turns the progress stored by
 * BooksManager into a fraction. That fraction selects either a progress bar, a finished border and
 * marker, or neither.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemPlateBookBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.shared.ImageType
import com.squareup.picasso.Picasso

class BookPlateViewHolder(
    private val binding: ItemPlateBookBinding,
    private val booksManager: BooksManager
) :
    RecyclerView.ViewHolder(binding.root) {
    private var book: Book? = null
    private val mGuideOffset: Int
    private val mCoverSide: Int
    private val ebookCoverAspectRatio: Float

    init {
        // A 22dp offset, in pixels, that positions the guideline inside the cover's right edge.
        mGuideOffset = LayoutUtils.dpToPx(22f, itemView.context).toInt()
        mCoverSide =
            itemView.context.resources.getDimensionPixelSize(R.dimen.catalog_image_side)
        ebookCoverAspectRatio = ResourcesCompat.getFloat(
            itemView.context.resources,
            R.dimen.epub_cover_aspect_ratio
        )
    }

    fun setBook(book: Book?) {
        this.book = book
        binding.favorite.setBook(book)
        Picasso.get().cancelRequest(binding.bookImage)
        binding.bookImage.setImageDrawable(null)

        if (book == null) return

        var progress: Double
        if (book.productType === ProductType.EBOOKS) {
            // Ebook covers are narrower or wider than square: their width is the cover side times
            // the epub aspect ratio, while other books use the plain side.
            binding.bookImage.layoutParams.width = (mCoverSide * ebookCoverAspectRatio).toInt()
            // Ebook progress is stored scaled by one million, so a stored 500000 gives 0.5.
            progress =
                booksManager.getProgress(book.id) / (1000 * 1000).toDouble()
        } else {
            binding.bookImage.layoutParams.width = mCoverSide
            var length = book.duration
            // A zero duration is replaced by 1.0 to avoid dividing by zero, so the stored progress
            // is then used unscaled; otherwise a progress of 1800 on a 3600 duration gives 0.5.
            if (length == 0.0) {
                length = 1.0
            }
            progress = booksManager.getProgress(book.id) / length
        }

        // Places the guideline 22dp in from the right edge of the cover width that was just
        // chosen.
        binding.guideline.setGuidelineBegin(binding.bookImage.layoutParams.width - mGuideOffset)

        binding.bookTitle.text = book.title

        val authorsText = book.getAuthorsText(itemView.context)
        if (authorsText.isEmpty()) {
            ViewUtils.hide(binding.authorNameLabel)
        } else {
            binding.authorNameLabel.text = authorsText
            ViewUtils.show(binding.authorNameLabel)
        }

        // A fraction of 1 or more counts as finished; a fraction between 0 and 1 shows the bar in
        // whole percent, so 0.456 shows as 45; zero or less hides all three progress views.
        if (progress >= 1) {
            ViewUtils.hide(binding.progress)
            ViewUtils.show(binding.finishedBorder)
            ViewUtils.show(binding.finishedMarker)
        } else if (progress > 0) {
            ViewUtils.show(binding.progress)
            binding.progress.progress = (progress * 100).toInt()
            ViewUtils.hide(binding.finishedBorder)
            ViewUtils.hide(binding.finishedMarker)
        } else {
            ViewUtils.hide(binding.progress)
            ViewUtils.hide(binding.finishedBorder)
            ViewUtils.hide(binding.finishedMarker)
        }

        val coverImage =
            ImageUtils.getImage(book.images, ImageType.SmallSquare)
        // With no small square image, the cover stays cleared from the reset above.
        coverImage?.let {
            Picasso.get().load(it.url).fit().centerCrop().into(binding.bookImage)
        }
    }

    fun getBook(): Book? {
        return book
    }

}
