/*
 * Sets up a horizontal row of collections, wiring the layout manager and left spacing once when
 * the holder is created.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.LayoutCollectionsBinding
import com.zenvivex.mirelia.ui.decorations.LeftSpaceItemDecoration

class CollectionsViewHolder(
    val binding: LayoutCollectionsBinding
) : StatefulViewHolder(binding.root) {
    /**
     * Supplies the layoutManager that StatefulViewHolder declares, using the horizontal
     * orientation without reversal.
     */
    override val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

    init {
        binding.recentCollections.layoutManager = layoutManager
        val spacing = itemView.context.resources.getDimensionPixelSize(R.dimen.collections_spacing)
        // The decoration is added only in init. Adding it on every bind would stack the spacing.
        binding.recentCollections.addItemDecoration(LeftSpaceItemDecoration(spacing))
    }
}
