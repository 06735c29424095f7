/*
 * Shows a swipe-refreshable list whose adapter and view model are created lazily through
 * ProviderFactory. onCreate starts one coroutine per flow, covering the adapter's click and
 * load-more events and the view model's data and error flows, each handled by a
 * NoteworthyCollector that fills the adapter and calls onLoadComplete. pendingLoads counts the
 * completions still expected, and the screen-view event is logged only when it drops to zero.
 * onViewCreated and onRefresh both reset that count to 2. A refresh empties every adapter section
 * and view-model cache, marks all sections as loading and then calls loadAll. Scroll position and
 * contentType are carried across recreation through the saved-state bundle.
 */
package app.noteworthy

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bookmark.ProgressSyncManager
import app.billing.Navigator
import app.billing.ContentType as ProductType
import app.billing.ContentTypeCompanion
import app.billing.SubscriptionUtils
import app.billing.TrackingUtils
import app.billing.notifyRangeDiff
import app.collections.HomeAdapter
import app.injection.ProviderHolderN
import app.ui.decoration.DividerDecoration
import com.zenvivex.mirelia.databinding.FragmentNoteworthyBinding
import com.zenvivex.mirelia.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.NetworkMonitor
import app.ui.callbacks.ScreenEventListener
import androidx.viewbinding.ViewBindings

@AndroidEntryPoint
class NoteworthyFragment : HiltFragment(), SwipeRefreshLayout.OnRefreshListener, ScreenEventListener {
    override fun getTitle(): String =
        getString(R.string.menu_noteworthy)

    @Inject
    lateinit var viewModelFactory: ProviderHolderN

    @Inject
    lateinit var appContext: Context

    @Inject
    lateinit var router: Navigator

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var networkHelper: NetworkMonitor

    var binding: FragmentNoteworthyBinding? = null

    @Inject
    lateinit var booksManager: ProgressSyncManager

    var contentType: ProductType = ProductType.AUDIOBOOKS

    /**
     * Only the onLoadComplete call that brings this counter to exactly zero logs the load event.
     * While it is positive, logScreenEvent does nothing.
     */
    private var pendingLoads = 0

    /**
     * The adapter is built on first access and reads contentType at that moment, so onCreate has
     * to restore contentType first.
     */
    private val adapterLazy = lazy(ProviderFactory(this, 0))

    /**
     * Kind 1 of ProviderFactory returns an AssistedViewModelFactory. The cast is needed because
     * ProviderFactory is typed as Function0<Any>.
     */
    @Suppress("UNCHECKED_CAST")
    private val viewModelLazy = viewModels<NoteworthyViewModel>(
        factoryProducer = ProviderFactory(this, 1) as () -> ViewModelProvider.Factory
    )

    override fun onRefresh() {
        // Two completions are expected before the load event is logged again.
        pendingLoads = 2
        // Empty every adapter section before reloading
        val adapter = getAdapter()
        adapter.items.clear()
        adapter.booksAdapter.updateCollections(0, null)
        adapter.readingNowSection.setBooks(null, false)
        adapter.listeningNowSection.setBooks(null, false)
        adapter.hasMore = true
        // Every section has changed, so the whole list is redrawn instead of signalling a range
        // diff.
        adapter.notifyDataSetChanged()
        // Drop cached data, reset the page markers and flag all three sections as loading
        val viewModel = getViewModel()
        viewModel.loadedItems.clear()
        viewModel.loadedAudiobooks.clear()
        viewModel.loadedEbooks.clear()
        val pageOffsets = viewModel.pageOffsets
        pageOffsets.put(0, -1)
        pageOffsets.put(1, -1)
        pageOffsets.put(2, -1)
        val loadingFlags = viewModel.loadingFlags
        loadingFlags.put(0, true)
        loadingFlags.put(1, true)
        loadingFlags.put(2, true)
        // The loading flags are set before loadAll, so the collector's guards block load-more
        // fetches while the reload runs.
        viewModel.loadAll()
    }

    override fun logScreenEvent(depth: Int, eventName: String) {
        // Outside callers of this listener are also ignored until the pending loads have finished.
        if (pendingLoads > 0) {
            return
        }

        trackingUtils.logDepthScreenView(depth, eventName, "noteworthy")
    }

    private fun createLayoutManager(mConfig: Configuration): LinearLayoutManager {
        // On tablets a grid is used. Its span count comes from the orientation, and the span
        // lookup receives the same count. Returning a GridLayoutManager works because it extends
        // LinearLayoutManager.
        if (resources.getBoolean(R.bool.is_tablet)) {
            val mode = SubscriptionUtils.getOrientationType(mConfig)
            val layoutManager = GridLayoutManager(context, mode)
            layoutManager.spanSizeLookup = GridSpanSizeLookup(this, mode)
            return layoutManager
        } else {
            return LinearLayoutManager(context)
        }
    }

    /**
     * The method is synchronized on the fragment, so the decrement and the zero check are not
     * interleaved across callers.
     */
    @Synchronized
    fun onLoadComplete() {
        pendingLoads--
        if (pendingLoads == 0) {
            // parentFragmentManager throws IllegalStateException when the fragment is not
            // attached, and in that case the event is simply skipped.
            try {
                logScreenEvent(parentFragmentManager.backStackEntryCount, SCREEN_SLUG_LOAD_EVENT)
            } catch (ignore: IllegalStateException) {
            }
        }
    }

    fun getViewModel(): NoteworthyViewModel {
        return viewModelLazy.value
    }

    fun getAdapter(): HomeAdapter {
        // The cast is needed because the lazy is typed Any.
        return adapterLazy.value as HomeAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content type is restored only when "type" was saved. Otherwise it stays AUDIOBOOKS.
        // fromIndex reads back the ordinal written in onSaveInstanceState.
        savedInstanceState?.takeIf { it.containsKey("type") }?.let {
            contentType = ContentTypeCompanion.fromIndex(it.getInt("type"))
        }
        // Each flow is collected in its own coroutine because collect suspends for as long as the
        // flow runs. The error flow uses kind 8, which falls into the collector's else branch.
        lifecycleScope.launch {
            getAdapter().showAllClicks.collect(NoteworthyCollector(this@NoteworthyFragment, 0))
        }
        lifecycleScope.launch {
            getAdapter().loadMoreItems.collect(NoteworthyCollector(this@NoteworthyFragment, 1))
        }
        lifecycleScope.launch {
            getAdapter().loadMoreAudiobooks.collect(NoteworthyCollector(this@NoteworthyFragment, 2))
        }
        lifecycleScope.launch {
            getAdapter().loadMoreEbooks.collect(NoteworthyCollector(this@NoteworthyFragment, 3))
        }
        lifecycleScope.launch {
            getViewModel().trendingItems.collect(NoteworthyCollector(this@NoteworthyFragment, 4))
        }
        lifecycleScope.launch {
            getViewModel().readingNowItems.collect(NoteworthyCollector(this@NoteworthyFragment, 5))
        }
        lifecycleScope.launch {
            getViewModel().listeningNowItems.collect(NoteworthyCollector(this@NoteworthyFragment, 6))
        }
        lifecycleScope.launch {
            getViewModel().books.collect(NoteworthyCollector(this@NoteworthyFragment, 7))
        }
        lifecycleScope.launch {
            getViewModel().errorData.collect(NoteworthyCollector(this@NoteworthyFragment, 8))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_noteworthy, container, false)
        // Bind the required children; the id of the first missing one is reported
        var missingId = R.id.noteworthy_recycle_view
        // missingId is updated before each lookup, so the exception names the first required child
        // that is absent.
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, missingId)
        if (recyclerView != null) {
            missingId = R.id.swipe_layout
            val swipeLayout = ViewBindings.findChildViewById<SwipeRefreshLayout>(view, missingId)
            if (swipeLayout != null) {
                // This cast assumes the layout's root view is a FrameLayout.
                val root = view as FrameLayout
                binding = FragmentNoteworthyBinding(root, recyclerView, swipeLayout)
                return root
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        // The adapter outlives the view because it is held by the lazy, so it is detached here to
        // release the old RecyclerView.
        binding?.let {
            (it.recyclerView as RecyclerView?)?.adapter = null
        }
        binding = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The layout manager's scroll state is stored under "lms" and read back in
        // onViewStateRestored.
        val lms: Parcelable? = (binding?.recyclerView as RecyclerView?)?.layoutManager?.onSaveInstanceState()
        if (lms != null) {
            outState.putParcelable("lms", lms)
        }
        outState.putInt("type", contentType.ordinal)

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view expects two fresh completions before the load event is logged.
        pendingLoads = 2

        (binding?.swipeLayout as SwipeRefreshLayout?)?.setOnRefreshListener(this)
        (binding?.swipeLayout as SwipeRefreshLayout?)?.setColorSchemeResources(R.color.primary_color)

        (binding?.recyclerView as RecyclerView?)?.layoutManager = createLayoutManager(resources.configuration)

        // Dividers are added only in the phone layout.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            (binding?.recyclerView as RecyclerView?)?.addItemDecoration(
                DividerDecoration(ResourcesCompat.getDrawable(resources, R.drawable.divider, null))
            )
        }

        (binding?.recyclerView as RecyclerView?)?.adapter = getAdapter()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // API 33 and later use the typed getParcelable, and older versions use the untyped
        // overload.
        val lms: LinearLayoutManager.SavedState? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState?.getParcelable("lms", LinearLayoutManager.SavedState::class.java)
        } else {
            savedInstanceState?.getParcelable("lms")
        }
        if (lms != null) {
            (binding?.recyclerView as RecyclerView?)?.layoutManager?.onRestoreInstanceState(lms)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On tablets the grid is rebuilt for the new orientation, and a diff with an unchanged
        // item count redraws every row with the new spans.
        if (resources.getBoolean(R.bool.is_tablet)) {
            (binding?.recyclerView as RecyclerView?)?.layoutManager = createLayoutManager(newConfig)
            getAdapter().notifyRangeDiff(0, getAdapter().itemCount, getAdapter().itemCount)
        }
    }

    companion object {
        const val SCREEN_SLUG_LOAD_EVENT = "load"
    }
}
