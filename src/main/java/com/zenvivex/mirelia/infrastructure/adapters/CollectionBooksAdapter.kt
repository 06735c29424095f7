/*
 * Lists a collection's books under an optional header row (trimmed title plus HTML description)
 * and above an optional progress row. The header exists whenever either the title or the parsed
 * description is non-empty. headerOffset then shifts adapter positions by one relative to items
 * indices. Binding the progress row calls callback.onLoadMore, and the caller supplies the next
 * state through setItems with isLastPage. Both setters capture itemCount before changing state and
 * pass the old and new counts to ViewUtils.updateItems.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import callbacks.BookClickListener
import com.zenvivex.mirelia.databinding.ItemBookBinding
import com.zenvivex.mirelia.databinding.ItemProgressBinding
import com.zenvivex.mirelia.databinding.LayoutCollectionDetailsHeaderBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils.hide
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils.show
import com.zenvivex.mirelia.ui.viewholders.BookViewHolder

class CollectionBooksAdapter(private val booksManager: BooksManager, private val callback: CollectionCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<Book>()
    private var collectionTitle: String? = null
    private var collectionDescription: Spanned? = null

    private var isLastPage = true

    private class HeaderViewHolder(val binding: LayoutCollectionDetailsHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // LinkMovementMethod lets links inside the HTML description respond to taps.
            binding.collectionDescription.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    interface CollectionCallback : BookClickListener {
        fun onLoadMore()
    }

    private fun getItem(position: Int): Book? {
        // Book rows start after the header when it is shown, so position 1 then maps to items[0].
        return if (getItemViewType(position) == TYPE_ITEM) this.items[position - headerOffset()] else null
    }

    /**
     * This is the same header condition used in getItemCount and setItems. All three must agree,
     * or positions and counts drift apart.
     */
    private fun headerOffset(): Int =
        if (!collectionTitle.isNullOrEmpty() || !collectionDescription.isNullOrEmpty()) 1 else 0

    override fun getItemCount(): Int {
        var count = this.items.size

        // Example: a title, 3 books and isLastPage false give 5 rows. The header is at 0, the
        // books at 1–3 and the progress row at 4.
        if (!collectionTitle.isNullOrEmpty() || !collectionDescription.isNullOrEmpty()) {
            ++count
        }

        if (!isLastPage) {
            ++count
        }

        return count
    }

    override fun getItemId(position: Int): Long {
        // Header and progress rows get NO_ID, while book rows use the book's own id.
        return if (getItemViewType(position) == TYPE_ITEM) {
            this.items[position - headerOffset()].id
        } else {
            RecyclerView.NO_ID
        }
    }

    override fun getItemViewType(position: Int): Int {
        val offset = headerOffset()
        return when {
            // The header is tested first so that position 0 is never taken as a book.
            offset == 1 && position == 0 -> TYPE_HEADER
            // With a header and no books, position 1 is the progress row. When isLastPage is true,
            // this position is past itemCount and never requested.
            position == items.size + offset -> TYPE_PROGRESS
            else -> TYPE_ITEM
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        val type = vh.itemViewType

        when (type) {
            // This fires on every bind of the progress row, so a reused or rebound row requests
            // more again.
            TYPE_PROGRESS -> callback.onLoadMore()

            TYPE_HEADER -> {
                val header = vh as HeaderViewHolder
                header.binding.collectionTitle.text = collectionTitle
                if (!collectionDescription.isNullOrEmpty()) {
                    header.binding.collectionDescription.text = collectionDescription
                    header.binding.collectionDescription.show()
                } else {
                    // The description is hidden and cleared so a reused header does not keep text
                    // from a previous collection.
                    header.binding.collectionDescription.hide()
                    header.binding.collectionDescription.text = null
                }
            }
            TYPE_ITEM -> {
                (vh as BookViewHolder).setBook(getItem(position))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PROGRESS -> {
                val binding = ItemProgressBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                object : RecyclerView.ViewHolder(binding.root) {}
            }
            TYPE_HEADER -> {
                val binding = LayoutCollectionDetailsHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HeaderViewHolder(binding)
            }
            else -> {
                val binding = ItemBookBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                BookViewHolder(binding, booksManager).apply {
                    // The click listener is attached once, when the holder is created, not on each
                    // bind.
                    setOnItemClickListener(callback)
                }
            }
        }
    }

    fun setCollectionInfo(
        title: String?,
        description: String?
    ) {
        val origItemCount = itemCount
        // trim with it <= ' ' strips spaces and control characters. A whitespace-only title
        // becomes empty and does not by itself produce a header.
        collectionTitle = title?.trim { it <= ' ' }
        collectionDescription = if (description != null) {
            // The description is parsed with legacy HTML mode. If the parsed result is empty, no
            // header is shown for it.
            HtmlCompat.fromHtml(description.trim { it <= ' ' }, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            null
        }
        // The start index is 0 because the header row itself may appear, disappear or change.
        ViewUtils.updateItems(this, 0, itemCount, origItemCount)
    }

    fun setItems(newItems: List<Book>?, isLastPage: Boolean) {
        val origItemCount = itemCount
        items.clear()
        newItems?.let {
            items.addAll(it)
        }
        this.isLastPage = isLastPage

        // Despite its name, this is true whenever a header row is shown. In that case 1 is passed
        // as the start index so the header position is excluded.
        val hasHeaderChanged = !collectionTitle.isNullOrEmpty() || !collectionDescription.isNullOrEmpty()
        ViewUtils.updateItems(this, if (hasHeaderChanged) 1 else 0, itemCount, origItemCount)
    }

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_PROGRESS = 1
        const val TYPE_HEADER = 2
    }
}
