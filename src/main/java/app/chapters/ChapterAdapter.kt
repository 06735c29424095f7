package app.chapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.viewholders.ActionClickListener
import app.ui.viewholders.ItemLongClickListener
import com.zenvivex.mirelia.infrastructure.models.Bookmark

/**
 * Rows of the bookmarks tab (ChaptersFragment). A tap seeks the player to the bookmark
 * (ActionClickListener 15), a long tap offers its removal (ItemLongClickListener's bookmark branch);
 * both reach the fragment through [clickListener]'s owner.
 */
class ChapterAdapter(val clickListener: Owner) : RecyclerView.Adapter<ChapterAdapter.Holder>() {
    /** The screen that handles this adapter's clicks. */
    class Owner(val owner: Any)

    class Holder(val label: TextView) : RecyclerView.ViewHolder(label)

    /** Set by PlaybackFlowCollector 18 from the view model's bookmarks. */
    var items: List<Any> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bookmark = items[position] as Bookmark
        holder.label.text = bookmark.name ?: ""
        holder.itemView.setOnClickListener(ActionClickListener(15, this, bookmark))
        holder.itemView.setOnLongClickListener(ItemLongClickListener(2, this, bookmark))
    }
}
