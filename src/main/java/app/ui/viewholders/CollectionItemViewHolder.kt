/*
 * Holds one collection tile. Two item widths are read from dimension resources once per holder
 * rather than on each bind. collection starts null.
 */
package app.ui.viewholders

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.databinding.ItemHorizontalCollectionBinding
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Collection

class CollectionItemViewHolder(val binding: ItemHorizontalCollectionBinding) : RecyclerView.ViewHolder(binding.root as ConstraintLayout) {

    val itemWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.horizontal_collection_item_width)
    val ebooksItemWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.horizontal_collection_ebooks_item_width)
    var collection: Collection? = null
}
