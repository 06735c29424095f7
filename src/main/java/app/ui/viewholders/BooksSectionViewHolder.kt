/*
 * Row for a genre's books. It builds a BookListAdapter from the click listener and booksManager,
 * attaches it to a horizontal list with spacing, and sends taps on the all-books label to a
 * ClickListener made with 6 and this holder. productType and router are stored as given, and genre
 * starts null.
 */
package app.ui.viewholders

import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bookmark.ProgressSyncManager
import app.billing.Navigator
import app.billing.ProductType
import app.collections.BookListAdapter
import listeners.BookActionListener
import app.ui.decoration.SpaceItemDecoration
import app.player.listener.ClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.databinding.ItemGenreBooksPlateBinding

class BooksSectionViewHolder(binding: ItemGenreBooksPlateBinding, booksManager: ProgressSyncManager, productType: ProductType, onBookClickListener: BookActionListener, router: Navigator) : RecyclerView.ViewHolder(binding.root as LinearLayout) {

    val adapter = BookListAdapter(onBookClickListener, booksManager)
    val productType = productType
    val binding = binding
    val router = router
    var genre: Genre? = null

    init {
        // The non-null assertion throws if the inflated layout lacks this id.
        val booksSection = itemView.findViewById<RecyclerView>(R.id.books_plate)!!
        booksSection.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        booksSection.adapter = adapter
        // This decoration is built from the context rather than from a pixel width.
        booksSection.addItemDecoration(SpaceItemDecoration(itemView.context))
        val allBooks = itemView.findViewById<TextView>(R.id.all_books)!!
        allBooks.setOnClickListener(ClickListener(6, this))
    }
}
