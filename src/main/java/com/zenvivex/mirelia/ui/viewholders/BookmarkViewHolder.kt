/*
 * Shows a bookmark's title and its formatted time in a chapter-style row whenever the bookmark
 * property is assigned.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.databinding.ItemChapterBinding
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.utils.TimeFormatter

class BookmarkViewHolder(
    private val binding: ItemChapterBinding
) : RecyclerView.ViewHolder(binding.root) {
    var bookmark: Bookmark? = null
        set(bookmark) {
            field = bookmark
            binding.labelTitle.text = bookmark?.title
            // The time is multiplied by 1000 before formatting, so 2.5 becomes 2500. A null
            // bookmark or time formats 0.
            binding.labelTime.text = TimeFormatter.format(((bookmark?.time ?: 0.0) * 1000).toLong())
        }
}
