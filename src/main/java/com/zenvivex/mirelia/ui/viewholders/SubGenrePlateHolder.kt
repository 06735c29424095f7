/*
 * Shows one genre as a row: its name, a horizontal plate of its books, and an all-books link that
 * routes to that genre. The adapter and list wiring are built once in init. setGenre rebinds the
 * genre in place, and the click handler reads the stored genre only when tapped.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import callbacks.BookClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemGenreBooksPlateBinding
import com.zenvivex.mirelia.infrastructure.adapters.BooksPlateAdapter
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.ui.decorations.LeftSpaceItemDecoration

class SubGenrePlateHolder(
    private val binding: ItemGenreBooksPlateBinding,
    booksManager: BooksManager,
    private val productType: ProductType,
    onBookClickListener: BookClickListener,
    private val router: Router
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Null until setGenre runs or after it is given null, and the all-books tap is ignored while
     * it is null.
     */
    private var mGenre: Genre? = null
    private val mAdapterGenreBooks: BooksPlateAdapter

    init {
        mAdapterGenreBooks = BooksPlateAdapter(onBookClickListener, booksManager)
        itemView.findViewById<RecyclerView>(R.id.books_plate).apply {
            layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            adapter = mAdapterGenreBooks
            addItemDecoration(LeftSpaceItemDecoration(itemView.context))
        }
        itemView.findViewById<TextView>(R.id.all_books).setOnClickListener {
            if (mGenre == null) {
                return@setOnClickListener
            }
            // Routes with the product type fixed at construction, not one taken from the genre.
            router.routeToGenre(mGenre!!, productType)
        }
    }

    fun setGenre(genre: Genre?) {
        mGenre = genre
        binding.genreName.text = genre?.name
        // A null genre passes null books to the adapter and clears the name text.
        mAdapterGenreBooks.setBooks(genre?.books, true)
    }
}
