/*
 * Shows genres as rows of a title and an icon loaded with Picasso, taken from the mutable genres
 * list that callers fill. Positions and item ids both index that list directly, so callers must
 * notify the adapter after changing it. Holders are bound by hand from the inflated layout rather
 * than through the generated inflate.
 */
package app.browse

import android.view.View
import androidx.viewbinding.ViewBindings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.billing.ImageSelector
import app.billing.Navigator
import app.billing.ContentType as ProductType
import app.dispatch3.Action
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.shared.ImageType
import com.squareup.picasso.Picasso
import app.ui.viewholders.GenreViewHolder
import com.zenvivex.mirelia.databinding.ItemGenreBinding

class GenreAdapter(val router: Navigator, val productType: ProductType) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val genres = mutableListOf<Genre>()
    override fun getItemId(position: Int): Long {
        return genres[position].id.toLong()
    }
    override fun getItemCount(): Int {
        return genres.size
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the view itself.
        val view = inflater.inflate(R.layout.item_genre, parent, false)
        var resId = R.id.image_view
        // Each required child is looked up by id, and a missing one throws a NullPointerException
        // naming its resource before any holder is built.
        val imageView = ViewBindings.findChildViewById<View>(view, resId) as ImageView?
        if (imageView == null) {
            val resName = view.resources.getResourceName(resId)
            throw NullPointerException("Missing required view with ID: $resName")
        }

        resId = R.id.label_title
        val labelView = ViewBindings.findChildViewById<View>(view, resId) as TextView?
        if (labelView == null) {
            val resName = view.resources.getResourceName(resId)
            throw NullPointerException("Missing required view with ID: $resName")
        }

        val binding = ItemGenreBinding(view as ConstraintLayout, imageView as ImageView, labelView as TextView)
        val holder = GenreViewHolder(binding)
        holder.books = Action(5, this)
        return holder
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as GenreViewHolder
        val genre = genres[position]
        viewHolder.genre = genre
        val binding = viewHolder.binding
        binding.labelTitle.text = genre.name
        val imageView = binding.imageView
        // Cancels any load still pending on this recycled view, so a slow request for an earlier
        // genre can't overwrite the new image.
        Picasso.get().cancelRequest(imageView)
        var imgUrl = genre.images
        var imageType = ImageType.Icon
        // Picks the icon-type image from the genre's images; null means that none matched.
        val image = ImageSelector.findImage(imgUrl, imageType)
        if (image != null) {
            // fit() waits until the view is measured and scales to its bounds, and centerCrop
            // fills those bounds, cropping the overflow.
            Picasso.get()
                .load(image.url)
                .fit()
                .centerCrop()
                .into(imageView)
        } else {
            // Clears the drawable so a recycled view doesn't keep the previous genre's icon.
            imageView.setImageDrawable(null)
        }
    }
}
