/*
 * Shows book search results as a list, or as a grid on tablets, through a BooksAdapter built
 * lazily from injected helpers. Results come in through updateBooks, which can run before
 * injection or before the view exists, so the list is kept in books and handed to the adapter
 * again in onCreate and onViewCreated. The fragment sets itself as the adapter's listener, and
 * onLoadFinished then updates the stateful layout and reports a load event. The binding exists
 * only between onCreateView and onDestroyView.
 */
package search

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.Navigator
import app.billing.SubscriptionUtils
import app.billing.notifyRangeDiff
import app.bookmark.ProgressSyncManager
import app.collections.BooksAdapter
import app.collections.LoadListener
import app.ui.decoration.DividerDecoration
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout
import com.zenvivex.mirelia.databinding.FragmentSearchItemBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class BooksSearchFragment : HiltInjectedFragmentB(), LoadListener {

    @Inject
    lateinit var adapterHelper: Navigator
    @Inject
    lateinit var dataSource: ProgressSyncManager

    var binding: FragmentSearchItemBinding? = null
    /**
     * lazy defers building the adapter until first use, because reading the lateinit fields before
     * injection would throw.
     */
    val presenter by lazy { BooksAdapter(adapterHelper, dataSource) }

    /**
     * Last list received. Null means no result has arrived yet, which onViewCreated treats
     * differently from an empty list.
     */
    var books: List<*>? = null

    override fun onLoadFinished(booksCount: Int) {
        // A callback can arrive when no view exists, and the binding is null then.
        if (view == null) return
        (binding?.statefulLayout as StatefulRecycleLayout?)?.hideProgressLayout()
        (binding?.statefulLayout as StatefulRecycleLayout?)?.hideEmptyLayout()
        // The empty layout was just hidden, so a count of zero brings up the nothing-found message
        // instead.
        if (booksCount == 0) {
            (binding?.statefulLayout as StatefulRecycleLayout?)?.showEmptyMessage(R.string.nothing_found, R.drawable.search_empty)
        }
        trackEvent(booksCount, "load")
    }

    override fun setUserVisible(userVisible: Boolean) {
        super.setUserVisible(userVisible)
        if (userVisible) {
            trackEvent(books?.size ?: 0, "screen")
        }
    }

    override fun updateBooks(books: List<*>?) {
        this.books = books

        // Before injection, touching presenter would build the adapter with unset fields. The list
        // stays in books until onCreate passes it on.
        if (this::adapterHelper.isInitialized) {
            @Suppress("UNCHECKED_CAST")
            presenter.setBooks(books as List<Book>?)
        }
    }

    override fun updatePeople(authors: List<*>?) {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only tablets use a grid whose span depends on the configuration, so phones keep their
        // linear manager.
        if (resources.getBoolean(R.bool.is_tablet)) {
            val binding = binding
            if (binding != null) {
                val recyclerView = (binding.statefulLayout as StatefulRecycleLayout).recyclerView
                if (recyclerView != null) {
                    recyclerView.layoutManager = createLayoutManager(newConfig)
                }
            }

            presenter.notifyRangeDiff(0, presenter.books.size, presenter.books.size)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // trackEvent returns early while screenName is null, so it must be set before any event.
        screenName = "search_books"
        // The listener is set before the books are passed, so a load result from setBooks can
        // reach onLoadFinished.
        presenter.listener = this
        @Suppress("UNCHECKED_CAST")
        presenter.setBooks(books as List<Book>?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSearchItemBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root as FrameLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        (binding?.statefulLayout as StatefulRecycleLayout?)?.recyclerView?.adapter = null
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = (binding?.statefulLayout as StatefulRecycleLayout?)?.recyclerView
        recyclerView?.layoutManager = createLayoutManager(resources.configuration)
        recyclerView?.setHasFixedSize(true)

        // Dividers are added only for the phone's linear list, not for the tablet grid.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            val divider = resources.getDrawable(R.drawable.divider, null)
            val decoration = DividerDecoration(divider)
            recyclerView?.addItemDecoration(decoration)
        }

        recyclerView?.adapter = presenter
        @Suppress("UNCHECKED_CAST")
        presenter.setBooks(books as List<Book>?)

        (binding?.statefulLayout as StatefulRecycleLayout?)?.showEmptyState(R.drawable.search_empty)

        // The empty state is shown first. With books in the adapter, progress and empty layouts
        // are hidden. With an empty non-null list, for example a search that found nothing, the
        // nothing-found message appears. With null, nothing has loaded yet, so the empty state
        // stays.
        if (presenter.books.size > 0) {
            (binding?.statefulLayout as StatefulRecycleLayout?)?.hideProgressLayout()
            (binding?.statefulLayout as StatefulRecycleLayout?)?.hideEmptyLayout()
        } else if (books != null) {
            (binding?.statefulLayout as StatefulRecycleLayout?)?.showEmptyMessage(R.string.nothing_found, R.drawable.search_empty)
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so one return type covers both cases; the
     * span count comes from SubscriptionUtils.getOrientationType for the given configuration.
     */
    fun createLayoutManager(configuration: Configuration): LinearLayoutManager {
        return if (resources.getBoolean(R.bool.is_tablet)) {
            GridLayoutManager(context, SubscriptionUtils.getOrientationType(configuration))
        } else {
            LinearLayoutManager(context)
        }
    }
}
