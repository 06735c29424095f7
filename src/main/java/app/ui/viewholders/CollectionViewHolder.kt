/*
 * Holds a row containing a horizontal RecyclerView of collections. One LinearLayoutManager is
 * created per holder and exposed through the layoutManager property required by BaseRowViewHolder.
 */
package app.ui.viewholders

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemCollectionsRowBinding
import app.ui.decoration.SpaceItemDecoration

class CollectionViewHolder(
    val binding: ItemCollectionsRowBinding,
) : BaseRowViewHolder(binding.root as ConstraintLayout) {
    /**
     * Assigned once in init; the override below returns this same instance.
     */
    val linearLayoutManager: LinearLayoutManager

    init {
        linearLayoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        val recyclerView = binding.recyclerView as RecyclerView
        recyclerView.apply {
            layoutManager = linearLayoutManager
            // Spacing is added once per holder, so rebinding does not add more decorations.
            addItemDecoration(
                SpaceItemDecoration(
                    itemView.context.resources.getDimensionPixelSize(R.dimen.collections_spacing)
                )
            )
        }
    }

    /**
     * Returns the manager attached to the inner RecyclerView.
     */
    override val layoutManager: LinearLayoutManager
        get() = linearLayoutManager
}
