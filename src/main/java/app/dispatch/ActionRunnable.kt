package app.dispatch

import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Image
import com.zenvivex.mirelia.shared.ImageType
import com.squareup.picasso.Picasso

import app.billing.ContentType
import app.billing.ImageSelector
import app.ui.viewholders.CoverStackViewHolder

import kotlin.NoWhenBranchMatchedException

// The app's kind is 3 (CollectionsAdapter's cover); the library kinds the optimizer merged in are in
// ActionRunnableLibraryParts.kt, out of the build.
/** Runs one of several deferred callbacks with up to three arguments, chosen by [type]. */
class ActionRunnable : Runnable {
  /**
   * type picks the branch in run. first, second and third must match the casts that branch makes.
   */
  @JvmField val type: Int
  @JvmField val first: Any?
  @JvmField val second: Any?
  @JvmField val third: Any?

  constructor(first: Any?, second: Any?, third: Any?, type: Int) {
    this.type = type
    this.first = first
    this.second = second
    this.third = third
  }

  @Suppress("UNCHECKED_CAST")
  override fun run() {
    when (this.type) {
      3 -> {
        val book: Book = this.first as Book
        val context: ImageView = this.second as ImageView
        val cardView: CoverStackViewHolder = this.third as CoverStackViewHolder
        // A cover loads only when a SmallSquare image with a non-null URL exists. The aspect ratio
        // below is set either way.
        val image: Image? = ImageSelector.findImage(book.getImages(), ImageType.SmallSquare)
        if (image != null) {
          val str1: String? = image.url
          if (str1 != null) {
            Picasso.get().load(str1).fit().centerCrop().into(context)
          }
        }
        // The image's parent must be a CardView with ConstraintLayout params.
        val card: View = context.parent as CardView
        val layoutParams: ConstraintLayout.LayoutParams =
            card.layoutParams as ConstraintLayout.LayoutParams
        // E-books take the view holder's cover ratio, and audiobooks and ANY are square. Any other
        // catalog type throws.
        val ratio: String =
            when (book.getCatalogType()) {
              ContentType.EBOOKS -> cardView.coverAspectRatio.toString()
              ContentType.AUDIOBOOKS,
              ContentType.ANY -> "1:1"
              else -> {
                throw NoWhenBranchMatchedException()
              }
            }
        layoutParams.dimensionRatio = ratio
        // Setting the params again is what applies the new ratio, because setLayoutParams requests
        // a layout.
        card.layoutParams = layoutParams
      }
    }
  }
}
