/*
 * Binds one book into a plate layout, computing progress the same way as the catalog item: a fixed
 * scale for e-books, duration otherwise. A guideline is positioned from the resulting cover width,
 * and the author label is hidden when there is no author text. No book is stored and no click
 * listener is set here. The cover is cancelled and cleared before every bind, so a null book or a
 * book without an image leaves it empty.
 */
package app.ui.viewholders

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ProgressSyncManager
import app.billing.show
import app.billing.hide
import app.billing.ImageSelector
import app.billing.ContentType
import app.billing.SubscriptionUtils
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.shared.ImageType
import com.zenvivex.mirelia.ui.widgets.FavoriteButton
import com.squareup.picasso.Picasso
import com.zenvivex.mirelia.databinding.ItemPlateBookBinding
import androidx.core.content.res.ResourcesCompat

class BookViewHolder(
    val binding: ItemPlateBookBinding,
    val booksManager: ProgressSyncManager,
) : RecyclerView.ViewHolder(binding.rootLayout as ConstraintLayout) {
    /**
     * Converts 22 dp to whole pixels once per holder; the guideline is placed this far inside the
     * cover's right edge.
     */
    val markerOffset = SubscriptionUtils.dpToPx(22f, itemView.context).toInt()
    val imageSide = itemView.context.resources.getDimensionPixelSize(R.dimen.catalog_image_side)
    val coverAspectRatio = ResourcesCompat.getFloat(itemView.context.resources, R.dimen.epub_cover_aspect_ratio)

    fun bindBook(book: Book?) {
        val favoriteButton = binding.favoriteButton as FavoriteButton
        val bookStatusIcon = binding.finishedMarker as ImageView
        val bookActionIcon = binding.finishedBorder as ImageView
        val authorName = binding.authorNameLabel as TextView
        val progress = binding.progress as ProgressBar
        favoriteButton.setBook(book)

        val coverView = binding.coverImage as ImageView
        Picasso.get().cancelRequest(coverView)
        // Clearing up front means no branch below needs to reset the cover when there is nothing
        // to load.
        coverView.setImageDrawable(null)
        if (book != null) {
            val progressValue: Double
            // The cover width chosen here is read back below to place the guideline, so the width
            // must be set first.
            if (book.catalogType == ContentType.EBOOKS) {
                coverView.layoutParams.width = (imageSide * coverAspectRatio).toInt()
                // E-book progress is scaled by 1,000,000
                progressValue = booksManager.getPageProgress(book.id) / 1000000.0
            } else {
                coverView.layoutParams.width = imageSide
                // A zero duration becomes 1.0 to avoid division by zero; progress then equals the
                // raw stored value.
                val duration = if (book.duration == 0) 1.0 else book.duration.toDouble()
                progressValue = booksManager.getPageProgress(book.id) / duration
            }

            val guideline = binding.guideline as Guideline
            // For example, a 210 px cover with a 66 px offset starts the guideline at 144 px.
            guideline.setGuidelineBegin(coverView.layoutParams.width - markerOffset)

            val titleView = binding.titleLabel as TextView
            titleView.text = book.title

            val authorString = book.getAuthorsString(itemView.context)
            // An empty author string hides the label entirely instead of leaving a blank line.
            if (authorString.isEmpty()) {
                (authorName).hide()
            } else {
                authorName.text = authorString
                (authorName).show()
            }
            // A ratio of 1 or more counts as finished: the bar is hidden and both markers show.
            if (progressValue >= 1) {
                (progress).hide()
                (bookActionIcon).show()
                (bookStatusIcon).show()
            } else if (progressValue > 0f) {
                (progress).show()
                // Percent, truncated toward zero; 0.999 shows as 99.
                progress.progress = (progressValue * 100).toInt()
                (bookActionIcon).hide()
                (bookStatusIcon).hide()
            } else {
                (progress).hide()
                (bookActionIcon).hide()
                (bookStatusIcon).hide()
            }

            val image = ImageSelector.findImage(book.images, ImageType.SmallSquare)
            if (image != null) {
                Picasso.get().load(image.url)
                    .fit().centerCrop()
                    .into(coverView)
            }
        }
    }
}
