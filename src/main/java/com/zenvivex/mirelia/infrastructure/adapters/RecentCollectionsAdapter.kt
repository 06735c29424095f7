/*
 * Shows a short horizontal list of recent collections, which can end with an extra "view all"
 * entry that shows the total count. setCollections replaces the items and notifies the
 * RecyclerView. The listener built in onCreateViewHolder turns a tap on the extra entry into
 * Collection.viewAll for the adapter's product type, then passes every click on to
 * onItemClickListener.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemHorizontalCollectionBinding
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.viewholders.HorizontalCollectionViewHolder

class RecentCollectionsAdapter(private val productType: ProductType, private val context: Context) :
    RecyclerView.Adapter<HorizontalCollectionViewHolder>() {
    private val items = mutableListOf<Collection>()
    var onItemClickListener: CollectionClickListener? = null

    interface CollectionClickListener {
        fun onCollectionClick(collection: Collection)
    }

    private fun resetItems() {
        val oldCount = items.size
        items.clear()
        notifyItemRangeRemoved(0, oldCount)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null or empty list leaves the current items in place. For example, 3 collections with
     * totalCount 10 give 4 items: the 3 collections plus a view-all entry titled from the plural
     * for 10. With totalCount 3, the list has only the 3 collections.
     */
    fun setCollections(collections: List<Collection>?, totalCount: Int) {
        val oldCount = items.size
        if (!collections.isNullOrEmpty()) {
            // Removal is announced before new items are added, so the adapter's count is 0 before
            // the changed range is reported.
            resetItems()
            items.addAll(collections)
            // Add the last extra item if shown collections amount is less than the total
            if (totalCount > collections.size) {
                val viewAll = Collection.withTitle(
                    VIEW_ALL_ID,
                    context.resources.getQuantityString(R.plurals.collections, totalCount, totalCount)
                )
                items.add(viewAll)
            }
        }

        // The last argument is oldCount only when the items were left untouched. Otherwise it is
        // 0.
        ViewUtils.notifyChangedRange(this, 0, itemCount, if (collections.isNullOrEmpty()) oldCount else 0)
    }

    override fun onBindViewHolder(viewHolder: HorizontalCollectionViewHolder, i: Int) {
        viewHolder.setCollection(items[i])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): HorizontalCollectionViewHolder {
        val binding = ItemHorizontalCollectionBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)

        val viewHolder = HorizontalCollectionViewHolder(binding)

        // The listener is set once per holder and receives whichever collection the holder is
        // showing when tapped.
        viewHolder.setOnItemClickListener { collection: Collection ->
            if (collection.id == VIEW_ALL_ID) {
                onItemClickListener?.onCollectionClick(Collection.viewAll(productType))
            } else {
                onItemClickListener?.onCollectionClick(collection)
            }
        }

        return viewHolder
    }

    companion object {
        /**
         * Any item with this id is handled as the view-all entry when clicked.
         */
        private const val VIEW_ALL_ID: Int = -1
    }
}
