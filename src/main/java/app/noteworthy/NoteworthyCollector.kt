/*
 * Reacts to values emitted by the fragment's flows, and [kind] decides how each value is read.
 * Kind 0 opens a collection, or the product list when the id is -1. Kinds 1–3 start a fetch on the
 * view model's IO dispatcher unless that section's loading flag is set. Kinds 4–7 write loaded
 * lists into the adapter, signal a range diff between the old and new sizes, and call the
 * fragment's onLoadComplete. Any other kind shows an error toast. The cast at the top of each
 * branch throws ClassCastException if a flow emits a value of another type.
 */
package app.noteworthy

import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing.ContentType as ProductType
import app.billing.notifyRangeDiff
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Handles the values of the fragment's flows; [kind] selects which flow is collected. */
class NoteworthyCollector(val fragment: NoteworthyFragment, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                value as Collection
                // A collection whose id is -1 sends the user to the product list for the
                // fragment's current content type instead of to a single collection.
                if (value.id != -1) {
                    fragment.router.openCollection(value)
                } else {
                    fragment.router.openProductList(-1, fragment.contentType)
                }
            }
            1 -> {
                value as Boolean
                val viewModel = fragment.getViewModel()
                // The emitted Boolean is only type-checked. Loading flag 0 guards the reading-now
                // load, so signals that arrive while it is set do not start another fetch.
                if (!viewModel.loadingFlags.get(0)) {
                    viewModel.viewModelScope.launch(viewModel.ioDispatcher) {
                        viewModel.loadReadingNow()
                    }
                }
            }
            2 -> {
                value as Boolean
                val viewModel = fragment.getViewModel()
                // Flag 1 guards the audiobook fetch in the same way that flag 0 guards
                // reading-now.
                if (!viewModel.loadingFlags.get(1)) {
                    val type = ProductType.AUDIOBOOKS
                    viewModel.viewModelScope.launch(viewModel.ioDispatcher) {
                        viewModel.fetchOnce(type)
                    }
                }
            }
            3 -> {
                value as Boolean
                val viewModel = fragment.getViewModel()
                // Flag 2 guards the ebook fetch.
                if (!viewModel.loadingFlags.get(2)) {
                    val type = ProductType.EBOOKS
                    viewModel.viewModelScope.launch(viewModel.ioDispatcher) {
                        viewModel.fetchOnce(type)
                    }
                }
            }
            4 -> {
                value as Pair<List<Any>?, Boolean>
                val adapter = fragment.getAdapter()
                val items = value.first
                val hasMore = value.second
                // The size is captured before clearing so the diff can compare old and new counts.
                // For example, 10 rows replaced by 4 gives notifyRangeDiff(0, 10, 4).
                val oldSize: Int = adapter.getItemCount()
                adapter.items.clear()
                // A null list leaves the adapter's items empty rather than failing.
                if (items != null) {
                    @Suppress("UNCHECKED_CAST")
                    adapter.items.addAll(items as List<Book>)
                }
                adapter.hasMore = hasMore
                adapter.notifyRangeDiff(0, oldSize, adapter.getItemCount())
                (fragment.binding?.swipeLayout as SwipeRefreshLayout?)?.isRefreshing = false
                // This decrements the fragment's pending-load counter, and the load event is
                // logged when it reaches zero.
                fragment.onLoadComplete()
            }
            5 -> {
                value as Pair<List<Any>?, Boolean>
                val adapter = fragment.getAdapter()
                val items = value.first
                val hasMore = value.second
                // The section is told its list is complete by passing the inverse of hasMore.
                val oldSize: Int = adapter.getItemCount()
                @Suppress("UNCHECKED_CAST")
                adapter.readingNowSection.setBooks(items as List<Book>?, !hasMore)
                adapter.notifyRangeDiff(0, oldSize, adapter.getItemCount())
                fragment.onLoadComplete()
            }
            6 -> {
                value as Pair<List<Any?>?, Boolean>
                val adapter = fragment.getAdapter()
                val items = value.first
                val hasMore = value.second
                val oldSize: Int = adapter.getItemCount()
                @Suppress("UNCHECKED_CAST")
                adapter.listeningNowSection.setBooks(items as List<Book>?, !hasMore)
                adapter.notifyRangeDiff(0, oldSize, adapter.getItemCount())
                fragment.onLoadComplete()
            }
            // The second component is converted through Number to an Int and passed with the
            // collection list to the books adapter.
            7 -> {
                value as Pair<List<Any?>?, Any>
                val adapter = fragment.getAdapter()
                val items = value.first
                @Suppress("UNCHECKED_CAST")
                adapter.booksAdapter.updateCollections((value.second as Number).toInt(), items as List<Collection>?)
                fragment.onLoadComplete()
            }
            else -> {
                value as String
                // The toast is shown only when refreshConnectivity(true) returns true.
                if (!fragment.networkHelper.refreshConnectivity(true)) { } else {
                    val context = fragment.context
                    if (context != null) {
                        // A non-empty message is appended to the "failed to load" text. For
                        // example, "timeout" gives "<failed_to_load_data>: timeout". An empty
                        // message falls back to the generic network error text.
                        val errorMessage = if (((value as? CharSequence)?.length ?: 0) > 0) {
                            context.getString(R.string.failed_to_load_data) + ": " + value
                        } else {
                            context.getString(R.string.stub_unknown_network_error)
                        }
                        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
