/*
 * Binds a genre's name and count to a plain text row.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.databinding.ItemTextListBinding
import com.zenvivex.mirelia.infrastructure.models.Genre

class GenreViewHolder(
    private val binding: ItemTextListBinding
) : RecyclerView.ViewHolder(binding.root) {
    fun setup(genre: Genre) {
        binding.labelTitle.text = genre.name
        // The count is shown as its decimal string.
        binding.labelCount.text = genre.count.toString()
    }
}
