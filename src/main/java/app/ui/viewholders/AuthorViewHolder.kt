/*
 * Holds one author row: a click anywhere on the row goes through ActionClickListener type 0, and a
 * nested horizontal RecyclerView shows that author's books through its own BookListAdapter.
 */
package app.ui.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ProgressSyncManager
import app.collections.BookListAdapter
import app.dispatch3.Action
import authorbooks.BookClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Author
import android.widget.LinearLayout
import com.zenvivex.mirelia.databinding.ItemAuthorBinding
import app.ui.decoration.SpaceItemDecoration

class AuthorViewHolder(
    val binding: ItemAuthorBinding,
    booksManager: ProgressSyncManager,
    onAuthorClickListener: Action,
    bookClickListener: BookClickListener,
) : RecyclerView.ViewHolder(binding.root as LinearLayout) {
    val booksAdapter: BookListAdapter
    /**
     * Read at click time by the row listener; while it is null the click does nothing.
     */
    var author: Author? = null

    init {
        itemView.setOnClickListener(ActionClickListener(0, this, onAuthorClickListener))
        booksAdapter = BookListAdapter(bookClickListener, booksManager)
        // Throws if the row layout has no books_plate view.
        val booksPlateView = itemView.findViewById<RecyclerView>(R.id.books_plate)!!
        val context = itemView.context
        booksPlateView.apply {
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Added once in init, so rebinding the holder does not stack extra spacing.
            addItemDecoration(SpaceItemDecoration(context.resources.getDimensionPixelSize(
                R.dimen.book_plates_spacing)))
            adapter = booksAdapter
        }
    }
}
