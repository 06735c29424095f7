/*
 * Binds one collection into a list row. It shows the collection's name and a composite image built
 * from up to four small square cover URLs, and it sizes that image by product type. The handler
 * set by setOnItemClickListener reads the stored collection only when tapped, so one listener
 * keeps working after every later setCollection rebind. getCollection returns that same stored
 * value.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemHorizontalCollectionBinding
import com.zenvivex.mirelia.infrastructure.adapters.RecentCollectionsAdapter
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.shared.ImageType

class HorizontalCollectionViewHolder(private val binding: ItemHorizontalCollectionBinding) :
    RecyclerView.ViewHolder(binding.root) {

    /**
     * Latest bound value. It is null until setCollection runs, or when setCollection is given
     * null, and taps do nothing while it is null.
     */
    private var collection: Collection? = null
    private val mAudiobookCoverWidth: Int = itemView.context.resources.getDimensionPixelSize(R.dimen.horizontal_collection_item_width)
    private val mEbookCoverWidth: Int = itemView.context.resources.getDimensionPixelSize(R.dimen.horizontal_collection_ebooks_item_width)

    fun setCollection(collection: Collection?) {
        this.collection = collection

        // The starting type is the collection's own type, or AUDIOBOOKS when the collection is
        // null. A non-empty book list overrides it below.
        var productType: ProductType = this.collection?.productType ?: ProductType.AUDIOBOOKS

        if (this.collection != null) {
            binding.collectionName.text = this.collection?.name

            val books = this.collection?.books
            if (!books.isNullOrEmpty()) {
                // The array is sized to the whole list, but only the first four slots are filled.
                // For example, six books give six slots with indices 4 and 5 left null, and any
                // book without a small square image also leaves its slot null.
                val covers = arrayOfNulls<String>(books.size)

                for (i in 0 until 4.coerceAtMost(books.size)) {
                    val image = ImageUtils.getImage(books[i].images, ImageType.SmallSquare)

                    if (image != null) {
                        covers[i] = image.url
                    }
                }

                // The last book's type, not the collection's, decides both the composite image
                // style and the width set below.
                productType = books.last().productType
                binding.collectionImage.setImages(productType, *covers)

            } else {
                // fallback
                binding.collectionImage.setImages(productType)
            }

        } else {
            binding.collectionImage.setImages(ProductType.AUDIOBOOKS)
        }

        val layoutParams = binding.collectionImage.layoutParams
        // Every type other than AUDIOBOOKS gets the ebook width.
        layoutParams.width = when (productType) {
            ProductType.AUDIOBOOKS -> mAudiobookCoverWidth
            else -> mEbookCoverWidth
        }
        binding.collectionImage.layoutParams = layoutParams
    }

    fun setOnItemClickListener(onItemClickListener: RecentCollectionsAdapter.CollectionClickListener) {
        itemView.setOnClickListener {
            collection?.let {
                onItemClickListener.onCollectionClick(it)
            }
        }
    }

    fun getCollection(): Collection? {
        return collection
    }
}
