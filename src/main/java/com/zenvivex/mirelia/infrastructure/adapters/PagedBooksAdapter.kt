/*
 * Binds books from a Paging stream into BookViewHolder rows. Items are diffed with the callback
 * supplied by the caller. Every holder gets the same books manager, and every bound row gets the
 * shared click listener.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import callbacks.BookClickListener
import com.zenvivex.mirelia.databinding.ItemBookBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.ui.viewholders.BookViewHolder

class PagedBooksAdapter(
    private val booksManager: BooksManager,
    private val onItemClickListener: BookClickListener,
    diffCallback: DiffUtil.ItemCallback<Book>
) : PagingDataAdapter<Book, BookViewHolder>(diffCallback) {
    override fun onBindViewHolder(holder: BookViewHolder, position: Int) {
        // Skips positions beyond the current count. getItem can still return null for a
        // placeholder, and the holder receives that null as is.
        if (position < itemCount) {
            try {
                holder.book = getItem(position)
                holder.onItemClickListener = onItemClickListener
            } catch (e: Exception) {
                holder.book = null
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BookViewHolder {
        val binding = ItemBookBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        )
        return BookViewHolder(binding, booksManager)
    }
}
