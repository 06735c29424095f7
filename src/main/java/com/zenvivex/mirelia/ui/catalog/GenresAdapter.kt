/*
 * Displays genres in a RecyclerView, binding each to a GenreRichViewHolder and routing taps to the
 * genre screen for this adapter's product type. setGenres copies a new list into the adapter's own
 * list and reports the change using the old and new sizes.
 */
package com.zenvivex.mirelia.ui.catalog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.databinding.ItemGenreBinding
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.viewholders.GenreRichViewHolder

class GenresAdapter(
    private val router: Router,
    private val productType: ProductType
) : RecyclerView.Adapter<GenreRichViewHolder>() {
    private var genres: MutableList<Genre> = ArrayList()

    override fun getItemCount(): Int = genres.size

    override fun getItemId(position: Int): Long = genres[position].getId()

    fun setGenres(genres: List<Genre>?) {
        // Captured before clearing so the notification can compare sizes, e.g. 5 old items against
        // 3 new ones.
        val oldSize = this.genres.size
        // A null list leaves the current genres in place, but a change is still reported over
        // them.
        genres?.let {
            this.genres.clear()
            this.genres.addAll(it)
        }
        ViewUtils.notifyChanged(this, 0, this.genres.size, oldSize)
    }

    override fun onBindViewHolder(holder: GenreRichViewHolder, position: Int) {
        holder.setup(genres[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreRichViewHolder {
        val binding = ItemGenreBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GenreRichViewHolder(binding).apply {
            // The listener is attached once per holder at creation, not on each bind.
            setOnGenreClickListener { router.routeToGenre(it, productType) }
        }
    }
}
