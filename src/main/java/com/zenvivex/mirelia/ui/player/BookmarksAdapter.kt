/*
 * Shows Bookmark rows in a RecyclerView through BookmarkViewHolder on an ItemChapterBinding
 * layout, and sends taps and long presses to a BookmarkClickListener. Callers replace the whole
 * list by assigning bookmarks, and the setter notifies the adapter itself.
 */
package com.zenvivex.mirelia.ui.player

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.databinding.ItemChapterBinding
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.viewholders.BookmarkViewHolder

class BookmarksAdapter(
    private val onBookmarkClickListener: BookmarkClickListener
) : RecyclerView.Adapter<BookmarkViewHolder>() {

    var bookmarks: List<Bookmark>? = null
        set(value) {
            // The old count is read before the field changes, because itemCount comes from
            // bookmarks; going from 5 bookmarks to null reports a new count of 0 and an old count
            // of 5.
            val size = itemCount
            field = value
            ViewUtils.notifyCountChanged(this, 0, itemCount, size)
        }

    override fun getItemCount(): Int {
        return bookmarks?.size ?: 0
    }

    override fun onBindViewHolder(holder: BookmarkViewHolder, position: Int) {
        // The !! holds because positions are always below itemCount, which is nonzero only when
        // bookmarks is non-null.
        val bookmark = bookmarks!![position]
        holder.setBookmark(bookmark)

        holder.itemView.setOnClickListener(View.OnClickListener {
            onBookmarkClickListener.onBookmarkClick(bookmark)
        })
        holder.itemView.setOnLongClickListener(View.OnLongClickListener {
            onBookmarkClickListener.onBookmarkLongClick(bookmark)
            // Returning true consumes the long press, so no plain click fires after it.
            true
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookmarkViewHolder {
        val binding = ItemChapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return BookmarkViewHolder(binding)
    }

    interface BookmarkClickListener {
        fun onBookmarkClick(bookmark: Bookmark)
        fun onBookmarkLongClick(bookmark: Bookmark)
    }
}
