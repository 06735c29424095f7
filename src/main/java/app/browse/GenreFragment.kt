/*
 * Shows a genre's content as a list that is refreshed from two view-model flows, collected only
 * while the fragment is resumed. The books flow replaces the adapter's books, sets its sort order
 * and end-of-list flag, and switches the stateful layout between its empty state and list state.
 * The collections flow replaces the adapter's header ids and passes the ids and count to the
 * nested collection adapter. On tablets the list is a grid whose span count follows the
 * configuration, and it is rebuilt whenever the configuration changes.
 */
package app.browse

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing.TrackingUtils as AnalyticsTracker
import app.billing.SubscriptionUtils
import app.billing.ContentType
import app.billing.Navigator
import app.billing.notifyRangeDiff
import app.bookmark.ProgressSyncManager
import app.injection.ProviderHolderW
import app.ui.decoration.DividerDecoration
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout
import dagger.hilt.android.AndroidEntryPoint
import databinding.RefreshableListBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class GenreFragment : GenreFragmentBase() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every other use goes through a safe
     * call.
     */
    private var binding: RefreshableListBinding? = null
    /**
     * The factory is whatever the DependencyProvider call with argument 0 returns, cast on first
     * access; a failed cast throws there.
     */
    val viewModel by viewModels<ContentPagerViewModel>(factoryProducer = { DependencyProvider(this, 0)() as ViewModelProvider.Factory })
    var genreId = 0
    var genreType = ContentType.AUDIOBOOKS

    @Inject lateinit var router: Navigator
    @Inject lateinit var viewModelFactory: ProviderHolderW
    @Inject lateinit var trackingUtils: AnalyticsTracker
    @Inject lateinit var booksManager: ProgressSyncManager
    /**
     * Built once and held by the fragment, so it outlives each view; onDestroyView detaches it
     * from the RecyclerView.
     */
    val adapter by lazy { DependencyProvider(this, 1)() as BrowseAdapter }

    /** Switches the list between popular (1) and the "now" chart (2) and reloads it from page 0. */
    fun resetPlayback(order: Int) {
        viewModel.loadStep = order
        // The running load is cancelled before the list is cleared, so the reload starts from an
        // empty list.
        viewModel.loadJob?.let { if (it.isActive) it.cancel() }
        viewModel.items.clear()
        // -1 is the value from which loadNextPage reaches page 0, as the doc comment states.
        viewModel.currentPage = -1
        viewModel.loadNextPage()
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // Collection starts on each resume and is cancelled on pause, so the views are not
            // updated while the fragment is paused.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.booksFlow.collect {
                    (binding?.statefulLayout as? StatefulRecycleLayout)?.hideProgressLayout()
                    (binding?.swipeLayout as? SwipeRefreshLayout)?.isRefreshing = false
                    if (it.isEmpty()) {
                        (binding?.statefulLayout as? StatefulRecycleLayout)
                            ?.showEmptyMessage(R.string.nothing_found, R.drawable.search_empty)
                    } else {
                        (binding?.statefulLayout as? StatefulRecycleLayout)?.hideEmptyLayout()
                        (binding?.statefulLayout as? StatefulRecycleLayout)?.errorLayout?.visibility = View.GONE
                    }
                    adapter.apply {
                        sortOrder = viewModel.loadStep
                        notifyRangeDiff(0, itemCount, itemCount)
                        // Compares the view model's loaded items with its total; for example, 40
                        // of 40 sets endReached, which 20 of 40 would not.
                        val allLoaded = viewModel.items.size >= viewModel.totalCount
                        // Read before the books are replaced, so the following notify gets both
                        // sizes; for example, 20 old books and 40 new ones give notifyRangeDiff(0,
                        // 20, 40).
                        val oldCount = itemCount
                        books.clear()
                        books.addAll(it)
                        endReached = allLoaded
                        notifyRangeDiff(0, oldCount, itemCount)
                    }
                    // parentFragmentManager throws when the fragment is not attached
                    try {
                        trackingUtils.logScreenView(
                            genreId, parentFragmentManager.backStackEntryCount,
                            "load", "genre", "genre_id")
                    } catch (e: IllegalStateException){}
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Each emission is a pair of header ids, which may be null, and a count.
                viewModel.collectionsFlow.collect { (ids, count) ->
                    adapter.apply {
                        val oldCount = itemCount
                        headers.apply {
                            clear()
                            // Null ids leave the collections row out.
                            ids?.let { addAll(it) }
                        }
                        // The nested adapter gets the same ids as the header list, plus the count.
                        collectionAdapter.updateCollections(count, ids)
                        notifyRangeDiff(0, oldCount, itemCount)
                    }
                }
            }
        }
    }

    /**
     * Tablets get a grid whose span count comes from the configuration; phones get a vertical
     * list. The return type is LinearLayoutManager because GridLayoutManager extends it.
     */
    fun createLayoutManager(config: Configuration): LinearLayoutManager {
        return if (resources.getBoolean(R.bool.is_tablet)) {
            val spanCount = SubscriptionUtils.getOrientationType(config)
            GridLayoutManager(context, spanCount).also {
                it.spanSizeLookup = SpanSizeLookupImpl(this, spanCount)
            }
        } else {
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RefreshableListBinding.inflate(inflater, container)
        // Pull-to-refresh is turned off, so the books collector is the only place that sets
        // isRefreshing.
        binding!!.swipeLayout.isEnabled = false
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.statefulLayout?.hideProgressLayout()
        binding?.statefulLayout?.recyclerView?.apply {
            setHasFixedSize(true)
            // The divider is added only on phones, where the list is a single column.
            if (!resources.getBoolean(R.bool.is_tablet)) {
                addItemDecoration(
                    DividerDecoration(resources.getDrawable(R.drawable.divider, null))
                )
            }
            layoutManager = createLayoutManager(resources.configuration)
            adapter = this@GenreFragment.adapter
        }
        binding?.swipeLayout?.setColorSchemeResources(R.color.primary_color)
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached before the binding is dropped.
        binding?.statefulLayout?.recyclerView?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets rebuild the layout manager, because only there does the span count depend
        // on the configuration.
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.statefulLayout?.recyclerView?.layoutManager = createLayoutManager(newConfig)
            adapter.notifyRangeDiff(0, adapter.itemCount, adapter.itemCount)
        }
    }
}
