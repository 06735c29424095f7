/*
 * Row with a play button wired at construction and a separately inflated add-favorite button. Each
 * button gets a ClickHandler pairing its listener, which may be null, with 0 for play and 1 for
 * favorite. items starts empty, and clickListener is stored as given.
 */
package app.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import app.dispatch3.ClickDispatcher
import com.zenvivex.mirelia.R

class FavoriteViewHolder(
    itemView: View,
    onClickListener: ClickDispatcher,
    playListener: View.OnClickListener?,
    favoriteListener: View.OnClickListener?
) : RecyclerView.ViewHolder(itemView) {

    val items = ArrayList<Any>()
    val clickListener = onClickListener
    /**
     * attachToRoot is false, so itemView supplies layout parameters but the button is not added to
     * it.
     */
    val favoriteButton = LayoutInflater.from(itemView.context)
        .inflate(R.layout.add_favorite_button, itemView as ViewGroup, false)

    init {
        val playButton: ImageButton = itemView.findViewById(R.id.play_button)!!
        playButton.setOnClickListener(ClickHandler(playListener, 0))

        val addFavoriteButton = favoriteButton.findViewById<ImageButton>(R.id.add_favorite_button)!!
        addFavoriteButton.setOnClickListener(ClickHandler(favoriteListener, 1))
    }

    companion object
}
