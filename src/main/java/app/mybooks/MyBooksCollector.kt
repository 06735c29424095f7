/*
 * Renders each emitted book list in the fragment's RecyclerView. An empty list shows the
 * placeholder adapter in a vertical list. A non-empty list shows the main adapter with the
 * fragment's own layout manager and submits the books as one static PagingData. Every emission,
 * empty or not, then logs a screen view with the back stack depth.
 */
package app.mybooks

import androidx.paging.PagingData
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.flow.FlowCollector

class MyBooksCollector(
    private val fragment: ProductListFragment,
) : FlowCollector<List<Book>> {
    override suspend fun emit(value: List<Book>) {
        handleBooks(value)
    }

    suspend fun handleBooks(books: List<Book>) {
        if (books.isEmpty()) {
            // Swap to placeholder adapter
            val placeholderAdapter = fragment.placeholderAdapter
            // The identity check swaps the adapter and layout manager only on a change, so
            // repeated empty emissions leave the current layout and scroll untouched.
            if (fragment.binding?.recyclerView?.adapter !== placeholderAdapter) {
                fragment.binding?.recyclerView?.layoutManager =
                    LinearLayoutManager(fragment.context, LinearLayoutManager.VERTICAL, false)
                fragment.binding?.recyclerView?.adapter = placeholderAdapter
            }
        } else {
            // Swap to main adapter if needed
            val mainAdapter = fragment.mainAdapter
            // This is the same check for the main adapter, and the layout manager is built from
            // the current configuration only when switching. The books are still submitted on
            // every non-empty emission, even when no swap happens.
            if (fragment.binding?.recyclerView?.adapter !== mainAdapter) {
                fragment.binding?.recyclerView?.layoutManager =
                    fragment.createLayoutManager(fragment.resources.configuration)
                fragment.binding?.recyclerView?.adapter = mainAdapter
            }
            // Submit data
            mainAdapter.submitData(PagingData.from(books))
        }
        // Log analytics; the fragment may no longer have a fragment manager
        try {
            // The depth is the back stack entry count: with 2 entries, depth 2 is logged with the
            // fixed labels. If the catch below fires, only the log is skipped; the adapter changes
            // above still stand.
            fragment.parentFragmentManager.backStackEntryCount.also {
                fragment.trackingUtils.logDepthScreenView(
                    it,
                    "load",
                    "my_books_downloaded",
                )
            }
        } catch (ise: IllegalStateException) {
        }
    }
}
