/*
 * Shows author search results as a list, or as a grid on tablets, through an AuthorsAdapter that
 * is built lazily and also receives the injected NetworkMonitor. Results arrive through
 * updatePeople, which stores them in people, passes them to the adapter once injection is done and
 * then runs onLoadFinished itself. onCreate replays a list that arrived earlier, and onViewCreated
 * hands people to the adapter again and chooses the empty or results state. Load and screen events
 * go through trackEvent with the current author count.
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
import app.collections.AuthorsAdapter
import app.collections.LoadListener
import app.ui.decoration.DividerDecoration
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout
import com.zenvivex.mirelia.databinding.FragmentSearchItemBinding
import dagger.hilt.android.AndroidEntryPoint
import network.NetworkMonitor
import javax.inject.Inject

@AndroidEntryPoint
class PeopleSearchFragment : HiltInjectedFragmentA(), LoadListener {

    @Inject
    lateinit var adapterHelper: Navigator
    @Inject
    lateinit var networkMonitor: NetworkMonitor
    @Inject
    lateinit var dataSource: ProgressSyncManager

    var binding: FragmentSearchItemBinding? = null
    /**
     * lazy keeps construction until after injection; reading the lateinit fields before then would
     * throw.
     */
    val presenter by lazy { AuthorsAdapter(adapterHelper, networkMonitor, dataSource) }

    /**
     * Last list received; null means nothing has arrived yet, which onViewCreated distinguishes
     * from an empty list.
     */
    var people: List<*>? = null

    override fun onLoadFinished(booksCount: Int) {
        // updatePeople calls this directly, including from onCreate before any view exists, so a
        // missing view ends it here.
        if (view == null) return
        (binding?.statefulLayout as StatefulRecycleLayout?)?.hideProgressLayout()
        // The empty layout is hidden only when results exist. A count of zero shows the
        // nothing-found message instead.
        if (booksCount == 0) {
            (binding?.statefulLayout as StatefulRecycleLayout?)?.showEmptyMessage(R.string.nothing_found, R.drawable.search_empty)
        } else {
            (binding?.statefulLayout as StatefulRecycleLayout?)?.hideEmptyLayout()
        }
        trackEvent(booksCount, "load")
    }

    override fun setUserVisible(userVisible: Boolean) {
        super.setUserVisible(userVisible)
        if (userVisible) {
            trackEvent(people?.size ?: 0, "screen")
        }
    }

    override fun updateBooks(books: List<*>?) {}

    override fun updatePeople(authors: List<*>?) {
        this.people = authors

        // Guards against building the adapter before injection. The stored list is passed on later
        // by onCreate.
        if (this::adapterHelper.isInitialized) {
            @Suppress("UNCHECKED_CAST")
            presenter.setAuthors(authors as List<Author>?)
        }

        // A null list is reported as zero, so it shows the nothing-found message when a view
        // exists and logs a load event with 0.
        onLoadFinished(authors?.size ?: 0)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (resources.getBoolean(R.bool.is_tablet)) {
            val binding = binding
            if (binding != null) {
                val recyclerView = (binding.statefulLayout as StatefulRecycleLayout).recyclerView
                if (recyclerView != null) {
                    recyclerView.layoutManager = createLayoutManager(newConfig)
                }
            }
            // Passes the full range, from 0 to the current author count, after the layout manager
            // is swapped.
            presenter.notifyRangeDiff(0, presenter.authors.size, presenter.authors.size)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.listener = this
        screenName = "search_person"
        // Replays a list that arrived before creation. The onLoadFinished call inside ends early
        // because no view exists during onCreate.
        if (people != null) {
            updatePeople(people!!)
        }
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
        // Tablets get a grid sized from the current configuration, phones a plain list.
        recyclerView?.layoutManager = createLayoutManager(resources.configuration)
        recyclerView?.setHasFixedSize(true)

        // Divider decoration is added only on phones; the tablet grid has none.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            val divider = resources.getDrawable(R.drawable.divider, null)
            val decoration = DividerDecoration(divider)
            recyclerView?.addItemDecoration(decoration)
        }

        // The adapter is attached before the stored people are set, so the list shows at once when
        // the view is rebuilt.
        recyclerView?.adapter = presenter
        @Suppress("UNCHECKED_CAST")
        presenter.setAuthors(people as List<Author>?)

        (binding?.statefulLayout as StatefulRecycleLayout?)?.showEmptyState(R.drawable.search_empty)

        // With authors present, progress and empty layouts are hidden. An empty non-null list
        // shows nothing-found. Null leaves the empty state shown just above.
        if (presenter.authors.size > 0) {
            (binding?.statefulLayout as StatefulRecycleLayout?)?.hideProgressLayout()
            (binding?.statefulLayout as StatefulRecycleLayout?)?.hideEmptyLayout()
        } else if (people != null) {
            (binding?.statefulLayout as StatefulRecycleLayout?)?.showEmptyMessage(R.string.nothing_found, R.drawable.search_empty)
        }
    }

    /**
     * A GridLayoutManager can be returned as a LinearLayoutManager because it is a subclass of it.
     */
    fun createLayoutManager(configuration: Configuration): LinearLayoutManager {
        return if (resources.getBoolean(R.bool.is_tablet)) {
            GridLayoutManager(context, SubscriptionUtils.getOrientationType(configuration))
        } else {
            LinearLayoutManager(context)
        }
    }
}
