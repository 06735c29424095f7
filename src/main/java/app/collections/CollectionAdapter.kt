/*
 * Shows collections as cards, each with a title and a stack of covers taken from at most the first
 * four books. updateCollections swaps in a new list and may add a trailing item with id -1 whose
 * title states the total count. onBindViewHolder fills a card by position, and clicks go to
 * listener, which must be assigned before any card is clicked because it is lateinit.
 */
package app.collections

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.billing.ContentType
import app.billing.ImageSelector
import app.billing.notifyRangeDiff
import app.ui.viewholders.CollectionItemViewHolder

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemHorizontalCollectionBinding
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.shared.ImageType

class CollectionAdapter(private val productType: ContentType, private val context: Context) :
    RecyclerView.Adapter<CollectionItemViewHolder>() {

    val collections: MutableList<Collection> = ArrayList()

    lateinit var listener: CollectionClickListener

    /**
     * A null or empty list keeps the current items; otherwise every old item is removed and
     * announced before the new ones are added.
     */
    fun updateCollections(collectionsCount: Int, collections: List<Collection>?) {
        val oldSize = this.collections.size
        if (!collections.isNullOrEmpty()) {
            this.collections.apply {
                clear()
                notifyItemRangeRemoved(0, oldSize)
                addAll(collections)
                // Trailing item showing the total number of collections
                if (collectionsCount > collections.size) {
                    add(Collection().apply {
                        id = -1
                        title = context.resources.getQuantityString(
                            R.plurals.collections, collectionsCount, collectionsCount
                        )
                    })
                }
            }
        }
        // The second argument is 0 when the list was replaced, because that removal was already
        // notified above.
        notifyRangeDiff(0, if (collections.isNullOrEmpty()) oldSize else 0, this.collections.size)
    }

    override fun getItemCount(): Int = collections.size

    override fun onBindViewHolder(viewHolder: CollectionItemViewHolder, position: Int) {
        val collection: Collection? = collections[position]

        val itemBinding = viewHolder.binding
        var bookType = collection?.productType ?: ContentType.AUDIOBOOKS

        viewHolder.collection = collection
        if (collection != null) {
            itemBinding.collectionName.text = collection.title

            val imageStack = itemBinding.collectionImage
            val books = collection.books
            if (!books.isNullOrEmpty()) {
                // Only the first four books provide cover images
                val imageUrls = arrayOfNulls<String>(books.size)
                for (i in 0 until minOf(books.size, 4)) {
                    imageUrls[i] = ImageSelector.findImage(books[i].images, ImageType.SmallSquare)?.url
                }
                // The content type for both the image stack and the width comes from the last
                // book, not from the collection.
                bookType = books.last().catalogType
                imageStack.setImages(bookType, *imageUrls)
            } else {
                imageStack.setImages(bookType)
            }
        } else {
            itemBinding.collectionImage.setImages(ContentType.AUDIOBOOKS)
        }

        itemBinding.collectionImage.let { imageView ->
            imageView.layoutParams = imageView.layoutParams.apply {
                width = if (bookType == ContentType.AUDIOBOOKS) {
                    viewHolder.itemWidth
                } else {
                    viewHolder.ebooksItemWidth
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CollectionItemViewHolder {
        val binding = ItemHorizontalCollectionBinding.inflate(
            LayoutInflater.from(viewGroup.context), viewGroup, false
        )
        val holder = CollectionItemViewHolder(binding)
        val onItemClickListener: (Collection) -> Unit = { collection ->
            listener.onCollectionClicked(collection)
        }
        // The holder's collection is read at click time, so the click reports whichever collection
        // was last bound; a null collection is ignored.
        holder.itemView.setOnClickListener { holder.collection?.let(onItemClickListener) }
        return holder
    }

    companion object
}
