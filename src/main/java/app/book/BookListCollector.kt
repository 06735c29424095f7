/*
 * Receives list emissions for a BookFragment and fills one of its sections, chosen by i: 0 binds
 * the first book, 1 fills recommendations, and any other value fills the series/similar section.
 * For sections 1 and other, a BookListAdapter is created once, stored on the fragment and attached
 * to its RecyclerView, and later emissions only replace its books. Each emission is cast to
 * List<Book> without a check, so any other value type throws ClassCastException.
 */
package app.book

import android.view.View
import app.billing.ContentType as ProductType
import app.collections.BookListAdapter
import kotlinx.coroutines.flow.FlowCollector
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book

class BookListCollector(val fragment: BookFragment, val i: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (i) {
            // An empty list passes null to bindBook.
            0 -> fragment.bindBook((value as List<Book>).firstOrNull())
            1 -> {
                val books = value as List<Book>
                // An empty list hides l and leaves the adapter as it was, so its last books stay
                // in it while hidden. With no binding, nothing changes.
                if (books.isEmpty()) {
                    val binding = fragment.binding
                    binding?.l?.setVisibility(View.GONE)
                } else {
                    // The adapter is built only on the first non-empty emission, so the
                    // RecyclerView is wired once. Passing 0 to BookSelectListener marks clicks as
                    // coming from this list; the series list passes 1.
                    if (fragment.recommendationsAdapter == null) {
                        val bookListAdapter = BookListAdapter(BookSelectListener(fragment, 0), fragment.booksManager)
                        fragment.recommendationsAdapter = bookListAdapter
                        val recyclerView = fragment.binding?.m
                        recyclerView?.adapter = bookListAdapter
                    }
                    fragment.recommendationsAdapter?.setBooks(books, fragment.viewModel.allLoaded)
                    fragment.binding?.l?.setVisibility(View.VISIBLE)
                }
            }
            else -> {
                val books = value as List<Book>
                if (books.isEmpty()) {
                    fragment.binding?.q?.setVisibility(View.GONE)
                } else {
                    if (fragment.seriesAdapter == null) {
                        val bookListAdapter = BookListAdapter(BookSelectListener(fragment, 1), fragment.booksManager)
                        fragment.seriesAdapter = bookListAdapter
                        val recyclerView = fragment.binding?.r
                        recyclerView?.adapter = bookListAdapter
                    }
                    // This list is always complete, while recommendations follow the view model's
                    // allLoaded.
                    fragment.seriesAdapter?.setBooks(books, true)
                    // With no p view, the section is still shown but the title step is skipped by
                    // returning from emit early.
                    val titleView = fragment.binding?.p
                        ?: run {
                            fragment.binding?.q?.setVisibility(View.VISIBLE)
                            return
                        }
                    // The `!!` throws if the fragment has no book by the time this list arrives.
                    val book = fragment.book!!
                    // The title names the other format: audiobooks get similar_books and ebooks
                    // get similar_audiobooks. Any other catalog type throws before q is made
                    // visible.
                    when (book.catalogType) {
                        ProductType.AUDIOBOOKS -> titleView.setText(fragment.getString(R.string.similar_books))
                        ProductType.EBOOKS -> titleView.setText(fragment.getString(R.string.similar_audiobooks))
                        else -> throw RuntimeException("Unsupported product type")
                    }
                    fragment.binding?.q?.setVisibility(View.VISIBLE)
                }
            }
        }
    }
}
