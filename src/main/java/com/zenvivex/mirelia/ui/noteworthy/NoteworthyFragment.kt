/*
 * Shows a scrolling list of noteworthy products for one ProductType, built from several view model
 * flows (recommendations, listening now, reading now, collections) that are fed into a lazily
 * created NoteworthyAdapter. onCreate starts one coroutine per flow; each collects only while the
 * fragment is resumed and hands items to a small handler object that receives this fragment. The
 * view exists only between onCreateView and onDestroyView, while the adapter and view model live
 * as long as the fragment. Swipe-to-refresh resets both the adapter and the view model's paging.
 * dataPortionsCountdown gates the "load" tracking event until DATA_PORTIONS portions have been
 * reported through dataPortionLoaded.
 */
package com.zenvivex.mirelia.ui.noteworthy

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentNoteworthyBinding
import com.zenvivex.mirelia.infrastructure.adapters.NoteworthyAdapter
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.infrastructure.utils.safeNotifyItemRangeChanged
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.qualifiers.ApplicationContext

import di.NoteworthyViewModelFactory

import network.NetworkHelper

import javax.inject.Inject

import kotlinx.coroutines.launch

import events.EventReceiver

@AndroidEntryPoint
class NoteworthyFragment :
    Fragment(),
    SwipeRefreshLayout.OnRefreshListener, EventReceiver {

    /**
     * Must be set before the adapter or view model is first touched, because both read it once
     * when they are created; createFragment assigns it right after construction.
     */
    internal var type = ProductType.AUDIOBOOKS

    /**
     * Non-null only between onCreateView and onDestroyView, which is why every use goes through a
     * safe call.
     */
    var binding: FragmentNoteworthyBinding? = null
        private set

    /**
     * Created on first access, which happens in onCreate's coroutines, after Hilt has injected the
     * fields it reads; it outlives each view.
     */
    private val adapter: NoteworthyAdapter by lazy {
        NoteworthyAdapter(router, type, booksManager, appContext)
    }

    @Inject
    @ApplicationContext
    lateinit var appContext: Context

    @Inject
    lateinit var booksManager: BooksManager

    @Inject
    lateinit var viewModelFactory: NoteworthyViewModelFactory

    @Inject
    lateinit var networkHelper: NetworkHelper

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var trackingUtils: TrackingUtils

    /**
     * The factory lambda runs once, on first access, and passes the current type into the view
     * model.
     */
    private val viewModel by viewModels<NoteworthyViewModel> {
        NoteworthyViewModel.Factory(viewModelFactory, type)
    }

    /**
     * Number of data portions still awaited before the "load" event may be tracked; set to
     * DATA_PORTIONS on view creation and on refresh.
     */
    private var dataPortionsCountdown = 0

    override fun getTitle(): String {
        return getString(R.string.menu_noteworthy)
    }

    override val trackingScreenName: String = "Noteworthy"

    companion object {
        fun createFragment(type: ProductType) = NoteworthyFragment().apply {
            this.type = type
        }

        private const val DATA_PORTIONS = 2
        /**
         * Bundle key under which the list's scroll state is saved and restored.
         */
        private const val LAYOUT_MANAGER_STATE = "lms"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each launch collects one flow; repeatOnLifecycle(RESUMED) cancels the collection when
        // the fragment drops below resumed and restarts it on the next resume.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adapter.collectionClicks.collect(CollectionClickHandler(this@NoteworthyFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adapter.loadNextRecommendationsPage
                    .collect(RecommendationsPageHandler(this@NoteworthyFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adapter.loadNextListeningNowPage
                    .collect(ListeningPageHandler(this@NoteworthyFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                adapter.loadNextReadingNowPage
                    .collect(ReadingPageHandler(this@NoteworthyFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.recommendationsFlow.collect(RecommendationsHandler(this@NoteworthyFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.listeningNowFlow.collect(ListeningNowHandler(this@NoteworthyFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.readingNowFlow.collect(ReadingNowHandler(this@NoteworthyFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.collectionsFlow.collect(CollectionsHandler(this@NoteworthyFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.errorFlow.collect {
                    // Errors are dropped when checkNetwork(true) returns false, and also when the
                    // fragment has no context.
                    if (!networkHelper.checkNetwork(true)) {
                        return@collect
                    }
                    val context = context ?: return@collect
                    // A message such as "timeout" becomes the failed-to-load text, a colon, and
                    // "timeout"; an empty message falls back to the generic network error text.
                    val error = if (it.isNotEmpty()) {
                        "${context.getString(R.string.failed_to_load_data)}: $it"
                    } else {
                        context.getString(R.string.stub_unknown_network_error)
                    }
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentNoteworthyBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached first so the old RecyclerView is
        // released before the binding is cleared.
        binding?.noteworthyRecycleView?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onRefresh() {
        // Re-arms the countdown so the reload's two portions trigger tracking again, then clears
        // the adapter before the view model restarts at page one.
        dataPortionsCountdown = DATA_PORTIONS
        adapter.reset()
        viewModel.resetToFirstPage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataPortionsCountdown = DATA_PORTIONS
        binding?.swipeLayout?.setOnRefreshListener(this)
        binding?.swipeLayout?.setColorSchemeResources(R.color.primary_color)
        binding?.noteworthyRecycleView?.layoutManager =
            createLayoutManager(resources.configuration)
        // Only phones get dividers; tablets use the grid from createLayoutManager.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            val divider = DividerItemDecoration(
                ResourcesCompat.getDrawable(resources, R.drawable.divider, null)
            )
            binding?.noteworthyRecycleView?.addItemDecoration(divider)
        }
        binding?.noteworthyRecycleView?.adapter = adapter
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // GridLayoutManager extends LinearLayoutManager, so both layouts save a
        // LinearLayoutManager.SavedState; older APIs read it untyped and the safe cast yields null
        // on mismatch. This runs after onViewCreated, so the layout manager is already in place.
        val layoutManagerState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState?.getParcelable(
                LAYOUT_MANAGER_STATE,
                LinearLayoutManager.SavedState::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            val state =
                savedInstanceState?.getParcelable<Parcelable>(LAYOUT_MANAGER_STATE)
            state as? LinearLayoutManager.SavedState
        }
        layoutManagerState?.let {
            binding?.noteworthyRecycleView?.layoutManager?.onRestoreInstanceState(it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved when the view is gone or the layout manager returns null.
        binding?.noteworthyRecycleView?.layoutManager?.onSaveInstanceState()?.apply {
            outState.putParcelable(LAYOUT_MANAGER_STATE, this)
        }
        super.onSaveInstanceState(outState)
    }

    private fun createLayoutManager(configuration: Configuration): RecyclerView.LayoutManager =
        if (resources.getBoolean(R.bool.is_tablet)) {
            val spanCount = LayoutUtils.columnCount(configuration)
            GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)
                .apply {
                    // Items of view type 0 take one cell, all others span the whole row
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int) =
                            if (adapter.getItemViewType(position) == 0) {
                                1
                            } else {
                                spanCount
                            }
                    }
                }
        } else {
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

    /**
     * Synchronized because several handlers may report portions; from 2, the first call leaves 1
     * and returns, the second reaches 0 and sends the event, and any later call goes below zero,
     * so it sends nothing.
     */
    @Synchronized
    fun dataPortionLoaded() {
        dataPortionsCountdown--
        if (dataPortionsCountdown != 0) {
            return
        }

        try {
            // parentFragmentManager throws IllegalStateException when the fragment is not
            // attached; in that case no event is sent.
            sendEvent("load", parentFragmentManager.backStackEntryCount)
        } catch (ex: IllegalStateException) {
        }
    }

    override fun sendEvent(eventName: String, count: Int) {
        // Events sent while portions are still pending are dropped, so "load" is tracked only once
        // the countdown is spent.
        if (dataPortionsCountdown > 0) {
            return
        }
        trackingUtils.trackEvent(eventName, "noteworthy", count)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets need this: the column count may change with the new configuration, so a
        // fresh grid layout manager is built and every item is rebound with itemCount as the
        // payload.
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.noteworthyRecycleView?.layoutManager = createLayoutManager(newConfig)
            adapter.safeNotifyItemRangeChanged(0, adapter.itemCount, adapter.itemCount)
        }
    }
}
