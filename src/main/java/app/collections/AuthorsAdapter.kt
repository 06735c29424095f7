/*
 * Shows a list of authors, each row with an avatar, a name, a book count and a nested book list
 * filled from that author's books. setAuthors replaces the whole backing list and reports the size
 * change through notifyRangeDiff. onCreateViewHolder checks the item layout before building an
 * AuthorViewHolder, and onBindViewHolder fills that holder's views and its inner books adapter for
 * one position. The authors list is the single source for the item count, the ids and the bound
 * data, so it should only change through setAuthors.
 */
package app.collections

import android.view.View
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.notifyRangeDiff
import app.billing.ImageSelector
import app.billing.Navigator
import app.bookmark.ProgressSyncManager
import app.dispatch3.Action
import app.ui.viewholders.AuthorViewHolder
import authorbooks.BookClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Image
import com.zenvivex.mirelia.shared.ImageType
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import com.zenvivex.mirelia.databinding.ItemAuthorBinding
import network.NetworkMonitor
import androidx.viewbinding.ViewBindings

class AuthorsAdapter(
    val router: Navigator,
    val networkHelper: NetworkMonitor,
    private val booksManager: ProgressSyncManager
) : SectionAdapter() {
    val authors = mutableListOf<Author>()

    fun setAuthors(updated: List<Author>?) {
        // The old size must be read before clear(), otherwise notifyRangeDiff would always get 0
        // as the previous count; a null list is treated like an empty one.
        val startCount = authors.size
        authors.clear()
        if (updated != null) {
            authors.addAll(updated)
        }

        notifyRangeDiff(0, startCount, authors.size)
    }

    override fun getItemCount(): Int = authors.count()

    /**
     * Item ids come from the author's id, so two authors with the same id would share an item id.
     */
    override fun getItemId(position: Int): Long = authors[position].id.toLong()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        val view = inflater.inflate(R.layout.item_author, viewGroup, false)
        // Id of the view being looked up, reported if it is missing
        var missingId = R.id.author_avatar_image
        // Required children are looked up one at a time, and missingId is moved to each id before
        // its lookup, so when a lookup fails the exception names exactly that view; for example, a
        // layout without number_of_books_label reports that id.
        val avatarImage = ViewBindings.findChildViewById<View>(view, missingId) as CircleImageView?
        if (avatarImage != null) {
            missingId = R.id.author_name_label
            val nameLabel = ViewBindings.findChildViewById<View>(view, missingId) as TextView?
            if (nameLabel != null) {
                missingId = R.id.books_plate
                if ((ViewBindings.findChildViewById<View>(view, missingId) as RecyclerView?) != null) {
                    missingId = R.id.number_of_books_label
                    val booksCountLabel = ViewBindings.findChildViewById<View>(view, missingId) as TextView?
                    if (booksCountLabel != null) {
                        val binding = ItemAuthorBinding.bind(view)
                        // A new action and a new click listener are made for each holder, and both
                        // are given this adapter.
                        val onBookTitleSelected = Action(0, this)
                        val bookListener = BookClickListener(2, this)
                        return AuthorViewHolder(binding, booksManager, onBookTitleSelected, bookListener)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val authorHolder = holder as AuthorViewHolder
        val author: Author? = authors[position]
        authorHolder.author = author
        val binding = authorHolder.binding
        // Any pending Picasso load is cancelled before the placeholder is reset, so an image
        // requested for the author previously bound to this recycled holder cannot land here.
        Picasso.get().cancelRequest(binding.authorAvatarImage)
        val avatarImage = binding.authorAvatarImage
        avatarImage.setImageResource(R.drawable.person)
        if (author != null) {
            authorHolder.itemView.tag = author
            // Empty names count as absent: a firstName of "Ann" with an empty lastName shows just
            // "Ann", while two present names show on two lines.
            val firstName = author.firstName?.takeIf { it.isNotEmpty() }
            val lastName = author.lastName?.takeIf { it.isNotEmpty() }
            binding.authorNameLabel.text = listOfNotNull(firstName, lastName).joinToString("\n")
            // booksCount is both the plural quantity and the format argument, so the plural form
            // is chosen from the same number that is printed.
            binding.numberOfBooksLabel.text = authorHolder.itemView.context.resources
                .getQuantityString(R.plurals.books, author.booksCount, author.booksCount)
            // The inner list always gets isComplete true, so it never shows a loading row.
            authorHolder.booksAdapter.setBooks(author.books, true)
            val image: Image? = ImageSelector.findImage(author.images, ImageType.SmallSquare)
            val url = image?.url
            // Without a small square image or its url, the person drawable set above stays in
            // place.
            if (url != null) {
                Picasso.get().load(url).placeholder(R.drawable.person).error(R.drawable.person).noFade().fit()
                    .centerInside().into(avatarImage)
            }
        }
    }
}
