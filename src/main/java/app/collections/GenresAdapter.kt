/*
 * Backs a list-style adapter with genres, each row showing the genre name and a nested book list.
 * getView either inflates and checks item_genre_books_plate and stores the new
 * BooksSectionViewHolder as the root view's tag, or reuses a converted view by reading that tag
 * back. In both cases it then binds the genre at the given position. setGenres and getGenres share
 * the same mutable list, which also drives getCount, getItem and getItemId.
 */
package app.collections

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.Navigator
import app.billing.ContentType as ProductType
import app.bookmark.ProgressSyncManager
import app.ui.viewholders.BooksSectionViewHolder
import authorbooks.BookClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Genre
import androidx.viewbinding.ViewBindings

class GenresAdapter(
    private val router: Navigator,
    private val productType: ProductType,
    private val booksManager: ProgressSyncManager,
    private val onBookClickListener: BookClickListener
) : ListAdapterBase<Genre>() {

    private val genres = mutableListOf<Genre>()

    /**
     * Returns the live list, not a copy, so changes made through it skip the notifications in
     * setGenres.
     */
    override fun getGenres(): MutableList<Genre> = genres

    override fun setGenres(updated: List<Genre>?) {
        // A null list leaves the current genres untouched, while an empty list clears them.
        if (updated != null) {
            genres.clear()
            notifyDataSetChanged()

            genres.addAll(updated)
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int = genres.count()

    override fun getItem(position: Int): Any = genres[position]

    override fun getItemId(position: Int): Long = genres[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: BooksSectionViewHolder
        val view: View

        if (convertView == null) {
            val inflated = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_genre_books_plate, parent, false)
            // Id of the view being looked up, reported if it is missing
            var missingId = R.id.all_books
            var created: BooksSectionViewHolder? = null
            // missingId moves to each required id before its lookup; if any check fails, created
            // stays null and the elvis below throws, naming that id.
            if ((ViewBindings.findChildViewById<View>(inflated, missingId) as TextView?) != null) {
                missingId = R.id.books_plate
                if ((ViewBindings.findChildViewById<View>(inflated, missingId) as RecyclerView?) != null) {
                    missingId = R.id.genre_name
                    val genreName = ViewBindings.findChildViewById<View>(inflated, missingId) as TextView?
                    if (genreName != null) {
                        missingId = R.id.group_name
                        if ((ViewBindings.findChildViewById<View>(inflated, missingId) as TextView?) != null) {
                            val layout = inflated as LinearLayout
                            val binding = com.zenvivex.mirelia.databinding.ItemGenreBooksPlateBinding.bind(layout)
                            created = BooksSectionViewHolder(binding, booksManager, productType, onBookClickListener, router)
                            // The tag is how a later call that passes this view as convertView
                            // finds its holder.
                            layout.tag = created
                        }
                    }
                }
            }
            holder = created
                ?: throw NullPointerException("Missing required view with ID: " + inflated.resources.getResourceName(missingId))
            view = inflated
        } else {
            view = convertView
            // Every converted view is expected to come from this method, since only such views
            // carry the holder tag.
            holder = convertView.tag as BooksSectionViewHolder
        }

        val genre = genres[position]
        holder.genre = genre
        holder.binding.genreName.text = genre.name
        // The books come from the genre just stored, and isComplete true means the nested list
        // shows no loading row.
        holder.adapter.setBooks(holder.genre?.books, true)
        return view
    }
}
