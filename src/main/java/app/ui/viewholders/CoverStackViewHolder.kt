/*
 * Holds a row with five cover image views, found by resource name, plus the e-book cover aspect
 * ratio used when sizing them.
 */
package app.ui.viewholders

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RowHolder
import com.zenvivex.mirelia.R
import androidx.core.content.res.ResourcesCompat

class CoverStackViewHolder(val binding: RowHolder) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Looks up image_0 through image_4 by name; a missing id resolves to 0, findViewById returns
     * null, and the !! throws during construction.
     */
    val coverViews = (0..4).map { i ->
        val viewResourceName = "image_$i"
        val viewId = itemView.context.resources.getIdentifier(
            viewResourceName, "id", itemView.context.packageName)
        itemView.findViewById<ImageView>(viewId)!!
    }
    val coverAspectRatio = ResourcesCompat.getFloat(itemView.context.resources, R.dimen.epub_cover_aspect_ratio)
}

/** The collections list builds its RowHolder as (root, description, name). */
val RowHolder.collectionName: TextView get() = subtitleText
val RowHolder.collectionDescription: TextView get() = titleText
