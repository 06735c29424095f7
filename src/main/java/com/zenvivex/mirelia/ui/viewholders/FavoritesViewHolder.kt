/*
 * Hosts a horizontal list of favorites, with the layout manager and left spacing set once at
 * creation. The adapter is supplied separately through setAdapter.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.LayoutFavoritesBinding
import com.zenvivex.mirelia.ui.decorations.LeftSpaceItemDecoration

class FavoritesViewHolder(
    private val binding: LayoutFavoritesBinding
) : StatefulViewHolder(binding.root) {
    override val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)

    init {
        binding.recyclerView.layoutManager = layoutManager
        val spacing = itemView.context.resources.getDimensionPixelSize(R.dimen.collections_spacing)
        binding.recyclerView.addItemDecoration(LeftSpaceItemDecoration(spacing))
    }

    /**
     * A null adapter detaches the current one. The layout manager and decoration set in init stay
     * in place.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<out RecyclerView.ViewHolder?>?) {
        binding.recyclerView.adapter = adapter
    }
}
