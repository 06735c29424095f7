/*
 * Shows a genre name and icon. A single click handler, set in init, passes the current genre to an
 * optional listener.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.recyclerview.widget.RecyclerView
import callbacks.GenreClickListener
import com.zenvivex.mirelia.databinding.ItemGenreBinding
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.shared.ImageType
import com.squareup.picasso.Picasso

class GenreRichViewHolder(
    private val binding: ItemGenreBinding
) : RecyclerView.ViewHolder(binding.root) {
    private var mGenre: Genre? = null
    var onGenreClickListener: GenreClickListener? = null

    init {
        // The genre and listener are both read when the click happens. setup() and assigning the
        // listener can therefore come after construction, in either order.
        itemView.setOnClickListener {
            mGenre?.let { onGenreClickListener?.onGenreClick(it) }
        }
    }

    fun setup(genre: Genre) {
        mGenre = genre
        binding.labelTitle.text = genre.name
        // This cancels any earlier genre's pending icon load. If there is no Icon image, the
        // function returns before starting a new load.
        Picasso.get().cancelRequest(binding.imageView)
        val image = ImageUtils.getImage(genre.images, ImageType.Icon) ?: return
        Picasso.get()
            .load(image.url)
            .fit()
            .centerCrop()
            .into(binding.imageView)
    }
}
