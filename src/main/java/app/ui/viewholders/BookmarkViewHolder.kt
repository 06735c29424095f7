/*
 * Holds a row binding together with the bookmark currently shown in it.
 */
package app.ui.viewholders

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RowHolder
import com.zenvivex.mirelia.infrastructure.models.Bookmark

class BookmarkViewHolder(val binding: RowHolder) : RecyclerView.ViewHolder(binding.root) {
    var bookmark: Bookmark? = null
}
