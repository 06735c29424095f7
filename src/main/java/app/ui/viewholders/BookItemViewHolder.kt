/*
 * Binds one book into a catalog item: favorite button, title, authors, cover and a three-state
 * progress display. Progress comes from ProgressSyncManager and is divided by a fixed scale for
 * e-books or by the book's duration otherwise. The bound book is stored so the click listeners set
 * by setItemClickListener can read it when a click or long click arrives.
 */
package app.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ProgressSyncManager
import app.billing.ImageSelector
import app.billing.ContentType
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.shared.ImageType
import com.zenvivex.mirelia.ui.widgets.FavoriteButton
import com.squareup.picasso.Picasso
import bookitems.BookItemBinding
import listeners.BookActionListener
import androidx.core.content.res.ResourcesCompat

class BookItemViewHolder(
    val binding: BookItemBinding,
    val booksManager: ProgressSyncManager,
) : RecyclerView.ViewHolder(binding.rootLayout as ConstraintLayout) {
    val imageSide = itemView.context.resources.getDimensionPixelSize(R.dimen.catalog_image_side)
    val coverAspectRatio = ResourcesCompat.getFloat(itemView.context.resources, R.dimen.epub_cover_aspect_ratio)
    /**
     * Kept for ActionClickListener type 1 and ItemLongClickListener type 0, which read it at event
     * time.
     */
    var book: Book? = null

    fun bindBook(book: Book?) {
        this.book = book
        val favoriteButton = binding.favoriteButton as FavoriteButton
        val bookStatusIcon = binding.finishedMarker as ImageView
        val bookActionIcon = binding.finishedBorder as ImageView
        val progress = binding.progress as ProgressBar
        favoriteButton.setBook(book)

        val coverView = binding.coverImage as ImageView
        // Holders are recycled, so a cover load still pending for the previous book is cancelled
        // before it can land on this item.
        Picasso.get().cancelRequest(coverView)
        // For a null book only the favorite button is updated; title, progress and cover keep
        // their previous values.
        if (book != null) {
            (binding.titleLabel as TextView).text = book.title
            (binding.authorLabel as TextView).text = book.getAuthorsString(itemView.context)

            val progressValue: Double
            if (book.catalogType == ContentType.EBOOKS) {
                // E-book covers are narrowed or widened by the aspect ratio, for example a side of
                // 200 px and a ratio of 0.7 gives 140 px.
                coverView.layoutParams.width = (imageSide * coverAspectRatio).toInt()
                // E-book progress is scaled by 1,000,000
                progressValue = booksManager.getPageProgress(book.id) / 1000000.0
            } else {
                coverView.layoutParams.width = imageSide
                // A zero duration is replaced by 1.0 to avoid dividing by zero, so progress then
                // equals the raw stored value.
                val duration = if (book.duration == 0) 1.0 else book.duration.toDouble()
                progressValue = booksManager.getPageProgress(book.id) / duration
            }
            // A ratio of 1 or more counts as finished: both markers show and the bar is hidden.
            if (progressValue >= 1) {
                progress.visibility = View.GONE
                bookActionIcon.visibility = View.VISIBLE
                bookStatusIcon.visibility = View.VISIBLE
            } else if (progressValue > 0f) {
                progress.visibility = View.VISIBLE
                // The ratio becomes a percentage, truncated; for example 0.427 gives 42.
                progress.progress = (progressValue * 100).toInt()
                bookActionIcon.visibility = View.GONE
                bookStatusIcon.visibility = View.GONE
            } else {
                // No progress, or a negative value, hides all three indicators.
                progress.visibility = View.GONE
                bookActionIcon.visibility = View.GONE
                bookStatusIcon.visibility = View.GONE
            }
            val image = ImageSelector.findImage(book.images, ImageType.SmallSquare)
            if (image != null) {
                Picasso.get().load(image.url)
                    .fit().centerCrop()
                    .into(coverView)
            } else {
                // Without an image the old cover is cleared so a recycled view does not show
                // another book's picture.
                coverView.setImageDrawable(null)
            }
        }
    }

    /**
     * Clicks do nothing until this is called; both listeners look up the current book only when
     * the event fires.
     */
    fun setItemClickListener(onItemClickListener: BookActionListener) {
        itemView.setOnClickListener(ActionClickListener(1, this, onItemClickListener))
        itemView.setOnLongClickListener(ItemLongClickListener(0, this, onItemClickListener))
    }
}
