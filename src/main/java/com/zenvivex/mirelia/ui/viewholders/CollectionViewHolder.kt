/*
 * Renders a collection card: an uppercased title, an optional HTML description and up to five book
 * covers. The cover slots are found by resource name once, at construction. Each bind shows one
 * slot per book and hides the rest. Per-slot image loading and aspect-ratio changes are posted to
 * the slot's view.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemCollectionBinding
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.shared.ImageType
import com.squareup.picasso.Picasso
import android.widget.ImageView
import java.util.Locale

class CollectionViewHolder(
    private val binding: ItemCollectionBinding
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Holds five slots, looked up by the ids image_0 to image_4. Any extra books beyond five are
     * never shown.
     */
    private val imageViews: List<ImageView>
    private val ebookCoverAspectRatio: Float =
        ResourcesCompat.getFloat(itemView.context.resources, R.dimen.epub_cover_aspect_ratio)

    init {
        imageViews = (0..4).map {
            itemView.findViewById<ImageView>(itemView.context.resources.getIdentifier("image_$it", "id", itemView.context.packageName))
        }
    }

    fun setup(collection: Collection) {
        binding.collectionName.text = collection.title?.uppercase(Locale.getDefault())
        // The trim drops every leading and trailing character at or below a space. A description
        // made only of whitespace therefore counts as empty and hides the view.
        val description: String? = collection.description?.trim { it <= ' ' }?.toString()
        if (!description.isNullOrEmpty()) {
            binding.collectionDescription.text = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY)
            ViewUtils.show(binding.collectionDescription)
        } else {
            binding.collectionDescription.text = null
            ViewUtils.hide(binding.collectionDescription)
        }
        // A null book list is treated as empty, so every slot is hidden.
        val books = collection.books ?: emptyList()
        masterForeach@ for (i in imageViews.indices) {
            // A slot is shown only when its index is below books.size. For example, with 3
            // books only slots 0, 1 and 2 are shown.
            if (i < books.size) {
                ViewUtils.show(imageViews[i])
            } else {
                ViewUtils.hide(imageViews[i])
                continue@masterForeach
            }
            val book = books[i]
            // The work runs later on the view's message queue. It captures this iteration's book
            // and index, so each posted block styles its own slot.
            imageViews[i].post {
                val image = ImageUtils.getImage(book.images, ImageType.SmallSquare)
                image?.url?.let { url ->
                    Picasso.get()
                        .load(url)
                        .fit()
                        .centerCrop()
                        .into(imageViews[i])
                }

                // Each slot's parent must be a CardView with ConstraintLayout params, or these
                // casts throw.
                val cardView = imageViews[i].parent as CardView
                val layoutParams = cardView.layoutParams as ConstraintLayout.LayoutParams
                // Ebooks get the resource ratio written as a float string. Other types get a
                // square 1:1 card.
                layoutParams.dimensionRatio = when (book.productType) {
                    ProductType.EBOOKS -> ebookCoverAspectRatio.toString()
                    ProductType.AUDIOBOOKS, ProductType.ANY -> "1:1"
                }
                cardView.layoutParams = layoutParams
            }
        }
    }

}
