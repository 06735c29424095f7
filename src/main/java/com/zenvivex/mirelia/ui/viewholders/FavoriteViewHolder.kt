/*
 * Fills a fixed grid of eight favorite slots, with views fav1 to fav8. Books go first, then an add
 * button, and any remaining slots are blank. setItems copies the list and calls fill, which
 * redraws every slot. The add layout is one view that moves between slots. Play and add-button
 * clicks go to optional listeners set up once in init.
 */
package com.zenvivex.mirelia.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.shared.ImageType
import com.squareup.picasso.Picasso

class FavoriteViewHolder(
    itemView: View,
    private val onClickListener: View.OnClickListener,
    playButtonListener: View.OnClickListener?,
    editButtonListener: View.OnClickListener?
) : RecyclerView.ViewHolder(itemView) {
    private val items = ArrayList<Book>()
    /**
     * Inflated with attachToRoot false, so it gets no parent here. fill() places it into a slot.
     */
    private val addLayout = LayoutInflater
        .from(itemView.context)
        .inflate(R.layout.add_favorite_button, itemView as ViewGroup, false)

    init {
        itemView.findViewById<ImageButton>(R.id.play_button).setOnClickListener {
            playButtonListener?.onClick(it)
        }
        addLayout.findViewById<ImageButton>(R.id.add_favorite_button).setOnClickListener {
            editButtonListener?.onClick(it)
        }
    }

    private fun fill() {
        (addLayout.parent as ViewGroup?)?.removeView(addLayout)
        for (i in 0 until numberOfItems) {
            val imageResId = itemView.resources
                .getIdentifier("fav" + (i + 1), "id", itemView.context.packageName)
            val imageView = itemView.findViewById<ImageView>(imageResId)
            val cardView = imageView.parent as CardView
            // With 3 books, slots 0 to 2 show covers, slot 3 holds the add button, and slots 4 to
            // 7 are INVISIBLE. With 8 or more books, no slot gets the add button.
            if (i in items.indices) {
                val item = items[i]
                val image = ImageUtils.getImage(item.images, ImageType.SmallSquare)
                image?.url?.let { url ->
                    Picasso.get()
                        .load(url)
                        .noFade()
                        .fit()
                        .centerInside()
                        .into(imageView)
                }
                imageView.contentDescription = item.title
                imageView.tag = item
                // Every filled slot shares one listener. The bound book is reachable through the
                // view's tag, which is set above.
                imageView.setOnClickListener(onClickListener)
                imageView.visibility = View.VISIBLE
                cardView.visibility = View.VISIBLE
            } else {
                if (i == items.size) {
                    cardView.visibility = View.VISIBLE
                    cardView.addView(addLayout)
                    imageView.tag = null
                    imageView.setImageDrawable(null)
                    imageView.contentDescription = null
                    imageView.setOnClickListener(null)
                    imageView.visibility = View.GONE
                } else {
                    // INVISIBLE keeps the empty card's space in the grid, unlike GONE.
                    cardView.visibility = View.INVISIBLE
                    imageView.tag = null
                    imageView.setImageDrawable(null)
                    imageView.contentDescription = null
                    imageView.setOnClickListener(null)
                    imageView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The list is copied, so later changes to the caller's list do not affect the grid. A null
     * list clears the grid and puts the add button in the first slot.
     */
    fun setItems(items: MutableList<Book>?) {
        this.items.clear()
        if (items != null) {
            this.items.addAll(items)
        }
        fill()
    }

    companion object {
        const val numberOfItems = 8
    }
}
