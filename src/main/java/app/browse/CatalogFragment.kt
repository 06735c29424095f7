/*
 * Shows the genre list of one product type as a grid with pull-to-refresh. Its view model lives in
 * the parent fragment, and onCreate starts a collector that runs only while the fragment is
 * resumed. Each list it collects replaces the adapter's contents, switches the empty message,
 * stops the refresh spinner and logs a "load" event. A swipe only launches fetchBooks; the grid
 * changes when itemsFlow emits. The binding exists only between onCreateView and onDestroyView,
 * which is why every view access is null-safe.
 */
package app.browse

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing.TrackingUtils as AnalyticsTracker
import app.billing.ContentType
import app.billing.ContentTypeCompanion
import app.billing.Navigator
import app.injection.ProviderHolderV
import app.billing.notifyRangeDiff
import app.ui.author.AssistedViewModelFactory
import app.ui.decoration.SpacingItemDecoration
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.ui.callbacks.ScreenEventListener
import kotlinx.coroutines.launch
import databinding.RefreshableListBinding

@AndroidEntryPoint
class CatalogFragment : CatalogFragmentBase(), SwipeRefreshLayout.OnRefreshListener, ScreenEventListener {

    /**
     * Cleared in onDestroyView so the fragment keeps no view after it is gone. The collector and
     * onConfigurationChanged therefore reach it only through safe calls.
     */
    private var binding: RefreshableListBinding? = null
    /**
     * Scoped to the parent fragment, so the instance outlives this fragment, and kept there under
     * the product type, so the two tabs each get their own. requireParentFragment throws if there
     * is no parent.
     */
    private val viewModel: SubgenreViewModel by lazy {
        ViewModelProvider(requireParentFragment(), AssistedViewModelFactory(viewModelFactory, productType))
            .get(productType.toString(), SubgenreViewModel::class.java)
    }

    /**
     * Belongs to the fragment instance rather than the view. It is attached again to each new
     * RecyclerView in onViewCreated, so its genres list survives a view being recreated.
     */
    private val adapter: GenreAdapter by lazy { GenreAdapter(router, productType) }
    /**
     * Set by newInstance before the fragment is attached, and restored in onCreate after a
     * recreation. It is read once, when the adapter and view model factory are first used.
     */
    var productType = ContentType.AUDIOBOOKS

    @Inject
    lateinit var router: Navigator

    @Inject
    lateinit var viewModelFactory: ProviderHolderV

    @Inject
    lateinit var trackingUtils: AnalyticsTracker

    override fun getTitle(): String =
        getString(R.string.menu_catalog)

    // SwipeRefreshLayout.OnRefreshListener

    override fun onRefresh() {
        // The job runs in the view model's scope with its coroutineContext, so it lives as long as
        // the view model rather than the fragment's view.
        viewModel.viewModelScope.launch(viewModel.coroutineContext) {
            viewModel.fetchBooks()
        }
    }

    override fun logScreenEvent(id: Int, eventName: String) {
        // The screen name is fixed as "catalog". The id comes from the caller, which passes the
        // back stack depth.
        trackingUtils.logDepthScreenView(id, eventName, "catalog")
    }

    private fun createLayoutManager(config: Configuration): GridLayoutManager {
        // A tablet in landscape gets 5 columns. A tablet in portrait, or a phone in either
        // orientation, gets 3.
        val spanCount = if (resources.getBoolean(R.bool.is_tablet) && config.orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 3
        return GridLayoutManager(context, spanCount)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Phones get 3 columns in both orientations, so only tablets rebuild the layout manager
        // when the configuration changes.
        if (resources.getBoolean(R.bool.is_tablet)) {
            (binding?.statefulLayout as StatefulRecycleLayout?)?.recyclerView?.layoutManager = createLayoutManager(newConfig)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the view model or adapter is first used, because both lazy values read
        // productType once and keep it.
        savedInstanceState?.takeIf { it.containsKey("type") }?.let {
            productType = ContentTypeCompanion.fromIndex(it.getInt("type"))
        }
        lifecycleScope.launch {
            // Collection is cancelled on pause and starts again on each resume, so the body can
            // run again for the same data after returning to the screen.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.itemsFlow.collect { list ->
                    binding?.statefulLayout?.hideProgressLayout()
                    // An empty catalogue shows the "nothing found" message instead of the grid.
                    if (list.isEmpty()) {
                        binding?.statefulLayout?.showEmptyMessage(R.string.nothing_found, R.drawable.search_empty)
                    } else {
                        binding?.statefulLayout?.hideEmptyLayout()
                    }
                    // Turns off the spinner switched on in onViewCreated, both after the first
                    // load and after a swipe refresh.
                    binding?.swipeLayout?.isRefreshing = false
                    // The old size is read before clear, so notifyRangeDiff gets start 0, the old
                    // count and the new count. For example, 12 old genres and 8 new ones give (0,
                    // 12, 8).
                    val oldCount = adapter.genres.size
                    adapter.genres.clear()
                    adapter.genres.addAll(list)
                    adapter.notifyRangeDiff(0, oldCount, adapter.genres.size)
                    // parentFragmentManager throws when the fragment is detached; the load is then not logged.
                    try {
                        // The id is the parent's back stack depth, for example 0 when nothing has
                        // been pushed on it.
                        logScreenEvent(parentFragmentManager.backStackEntryCount, "load")
                    } catch (e: IllegalStateException) {
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = RefreshableListBinding.inflate(inflater, container)
        this.binding = binding
        return binding.root as FrameLayout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as the enum ordinal and read back through ContentTypeCompanion.fromIndex.
        outState.putInt("type", productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding?.statefulLayout as StatefulRecycleLayout?)?.hideProgressLayout()

        // init RecyclerView
        val space = resources.getDimensionPixelSize(R.dimen.space_item_decoration)
        (binding?.statefulLayout as StatefulRecycleLayout?)?.recyclerView?.let {
            // The first span count comes from the configuration at view creation. Later changes go
            // through onConfigurationChanged.
            it.layoutManager = createLayoutManager(it.resources.configuration)
            // Half the spacing goes on each side of the list, for example 8px for a 16px space,
            // and SpacingItemDecoration(space) is added on top. With clipToPadding off, items
            // scroll through that padding.
            it.setPadding(space / 2, space / 2, space / 2, space / 2)
            it.clipToPadding = false
            it.addItemDecoration(SpacingItemDecoration(space))
            it.adapter = adapter
        }

        // init SwipeRefreshLayout
        (binding?.swipeLayout as SwipeRefreshLayout?)?.let {
            it.setOnRefreshListener(this)
            it.setColorSchemeResources(R.color.primary_color)
            // Shows the spinner until the collector delivers the first list.
            it.isRefreshing = true
        }
    }

    companion object {
        /**
         * productType is set as a plain property, not through arguments, so after recreation it
         * comes back only through onSaveInstanceState and onCreate.
         */
        fun newInstance(productType: ContentType): CatalogFragment {
            val fragment = CatalogFragment()
            fragment.productType = productType
            return fragment
        }
    }
}
