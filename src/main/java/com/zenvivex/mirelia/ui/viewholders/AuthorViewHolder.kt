/*
 * Binds an author row that shows the name, a plural book count, an avatar and a horizontal strip
 * of the author's books. The constructor wires the row click and the nested books RecyclerView
 * once per holder, and setAuthor only swaps data into them. The book click listener must not be
 * null, because the !! throws while the holder is being built.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.AuthorClickListener
import callbacks.BookClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemAuthorBinding
import com.zenvivex.mirelia.infrastructure.adapters.BooksPlateAdapter
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.shared.ImageType
import com.zenvivex.mirelia.ui.decorations.LeftSpaceItemDecoration
import com.squareup.picasso.Picasso

class AuthorViewHolder(binding: ItemAuthorBinding, booksManager: BooksManager, onAuthorClickListener: AuthorClickListener, bookClickListener: BookClickListener?) : RecyclerView.ViewHolder(binding.root) {
    private var author: Author? = null
    private val binding: ItemAuthorBinding
    private val adapter: BooksPlateAdapter

    init {
        this.binding = binding
        // The author is read when the click happens, so a recycled row reports whichever author is
        // bound now, and does nothing while none is.
        itemView.setOnClickListener {
            author?.let { it1 -> onAuthorClickListener.onAuthorClick(it1) }
        }
        adapter = BooksPlateAdapter(bookClickListener!!, booksManager)
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.books_plate)
        recyclerView.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
        val margin = itemView.context.resources.getDimensionPixelSize(R.dimen.book_plates_spacing)
        recyclerView.addItemDecoration(LeftSpaceItemDecoration(margin))
        recyclerView.adapter = adapter
    }

    fun setAuthor(author: Author?) {
        this.author = author
        // Cancelling the pending load and resetting to the placeholder keeps a recycled row from
        // showing the previous author's avatar, including when the new author has no image URL.
        Picasso.get().cancelRequest(binding.authorAvatarImage)
        binding.authorAvatarImage.setImageResource(R.drawable.person)

        if (author == null) {
            return
        }
        itemView.tag = author
        // Empty or null parts are dropped before joining, so "Anna" and "Smith" give
        // "Anna\nSmith", while "Anna" and "" give just "Anna".
        binding.authorNameLabel.text = arrayOf(
            author.firstName?.takeIf { a -> a.isNotEmpty() },
            author.lastName?.takeIf { a -> a.isNotEmpty() }
        ).filterNotNull().joinToString("\n")
        // booksCount both picks the plural form and fills the number into it.
        binding.numberOfBooksLabel.text = itemView.context.resources.getQuantityString(
            R.plurals.books,
            author.booksCount,
            author.booksCount
        )

        adapter.setBooks(author.books, true)

        val avatarUrl = ImageUtils.getImage(author.images, ImageType.SmallSquare)?.url
        if (avatarUrl != null) {
            Picasso.get()
                .load(avatarUrl)
                .placeholder(R.drawable.person)
                .error(R.drawable.person)
                .noFade()
                .fit()
                .centerInside()
                .into(binding.authorAvatarImage)
        }
    }

    fun getAuthor(): Author? {
        return author
    }

}
