/*
 * Binds paged Collection items into list rows and sends a tapped row to that collection through
 * the given Router. PagingDataAdapter uses the supplied diff callback to work out which rows
 * changed between loads. Each bind attaches a fresh click listener for the item at that position.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.zenvivex.mirelia.databinding.ItemCollectionBinding
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.ui.viewholders.CollectionViewHolder

class PagedCollectionsAdapter(
    private val router: Router,
    diffCallback: DiffUtil.ItemCallback<Collection>
) : PagingDataAdapter<Collection, CollectionViewHolder>(diffCallback) {

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        // getItem returns null for a position whose page is not loaded yet (a placeholder), so
        // binding is skipped and the previous click listener is cleared.
        val collection = getItem(position) ?: run {
            holder.itemView.setOnClickListener(null)
            return
        }

        holder.setup(collection)
        // The listener captures the collection from this bind, so a recycled holder opens the item
        // it now shows.
        holder.itemView.setOnClickListener {
            router.routeToCollection(collection)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CollectionViewHolder {
        // attachToParent is false because the RecyclerView adds the row view itself.
        val itemView = ItemCollectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return CollectionViewHolder(itemView)
    }
}
