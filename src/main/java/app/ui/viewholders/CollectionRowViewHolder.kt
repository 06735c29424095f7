/*
 * Row with a horizontal nested list of collections. The layout manager exposed through
 * BaseRowViewHolder is the one set on the list, and spacing from the collections_spacing dimension
 * is added as an item decoration.
 */
package app.ui.viewholders

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.LayoutFavoritesBinding
import app.ui.decoration.SpaceItemDecoration

class CollectionRowViewHolder(val binding: LayoutFavoritesBinding) : BaseRowViewHolder(binding.root as ConstraintLayout) {

    final override val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

    init {
        (binding.recyclerView as RecyclerView).layoutManager = layoutManager
        // getDimensionPixelSize converts the dimension to whole pixels for the decoration.
        val spaceWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.collections_spacing)
        (binding.recyclerView as RecyclerView).addItemDecoration(SpaceItemDecoration(spaceWidth))
    }
}
