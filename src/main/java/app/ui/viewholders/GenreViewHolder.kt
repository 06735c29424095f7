/*
 * Genre tile whose whole item view is clickable, sending taps to a ClickListener made with 5 and
 * this holder. genre and books start null until assigned.
 */
package app.ui.viewholders

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.databinding.ItemGenreBinding
import app.dispatch3.Action
import app.player.listener.ClickListener
import com.zenvivex.mirelia.infrastructure.models.Genre

class GenreViewHolder(val binding: ItemGenreBinding) : RecyclerView.ViewHolder(binding.root as ConstraintLayout) {

    init {
        itemView.setOnClickListener(ClickListener(5, this))
    }

    var genre: Genre? = null
    var books: Action? = null
}
