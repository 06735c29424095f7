package app.player.listener

import android.view.View
import app.ui.viewholders.BooksSectionViewHolder
import app.ui.viewholders.GenreViewHolder

/**
 * Click listener of the genre rows; kind tells the sites apart and owner is the row's holder,
 * read at click time (a row with no genre bound ignores the click).
 */
class ClickListener(val kind: Int, val owner: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            // A genre of the grid opens through the adapter's action.
            5 -> {
                val holder = owner as GenreViewHolder
                val genre = holder.genre ?: return
                holder.books?.onGenreClick(genre)
            }
            // "All books" of a genre section opens the genre's page.
            6 -> {
                val holder = owner as BooksSectionViewHolder
                val genre = holder.genre ?: return
                holder.router.openGenre(genre, holder.productType)
            }
        }
    }
}
