/*
 * Shows the books of one collection in a RecyclerView that is a grid on tablets and a divided
 * vertical list on phones. The collection arrives as JSON under ARG_COLLECTION, from saved state
 * or from the fragment arguments, and its id keys the view model. While the fragment is resumed,
 * the view model's collection and book flows are collected into collector objects. Each new view
 * asks the view model for collection info and the next page. Tracking events are tagged with the
 * collection id.
 */
package com.zenvivex.mirelia.ui.collections

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding
import com.zenvivex.mirelia.infrastructure.adapters.CollectionBooksAdapter
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration

import callbacks.EventReceiver

import dagger.hilt.android.AndroidEntryPoint

import factories.ViewModelFactory

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Fragment that displays books for some collection
 */
@AndroidEntryPoint
class CollectionFragment : Hilt_CollectionFragment(), EventReceiver {

    @Inject
    lateinit var booksManager: BooksManager

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * The factory runs on first access to viewModel, which happens inside the coroutines launched
     * in onCreate after collection is assigned; reading viewModel before onCreate would fail on
     * collection!!.
     */
    private val viewModel: CollectionViewModel by viewModels {
        CollectionViewModel.Factory(viewModelFactory, collection!!.id)
    }

    /**
     * Created once per fragment and reused across view recreations, so onDestroyView must detach
     * it from the RecyclerView.
     */
    val adapter by lazy {
        CollectionBooksAdapter(booksManager, BooksAdapterListener(this))
    }

    /**
     * Assigned in onCreate, which throws rather than leave it null, so later reads assume it is
     * set.
     */
    private var collection: Collection? = null

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    var binding: FragmentRecyclerBinding? = null
        private set

    @SuppressLint("NotifyDataSetChanged")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets rebuild the layout manager, because the grid's column count depends on the
        // new configuration; phones keep the same linear list.
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.recycleView?.layoutManager = createLayoutManager(newConfig)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state is checked first because onSaveInstanceState writes the same key that
        // newInstance puts in arguments.
        val args = savedInstanceState ?: arguments
        collection = args?.getString(ARG_COLLECTION)?.let {
            Collection.fromString(it)
        } ?: throw IllegalArgumentException("Missing collection argument")

        // repeatOnLifecycle starts collecting on each resume and cancels on pause, so updates
        // reach the UI only while it is resumed.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.collectionFlow.collect(
                    CollectionCollector(this@CollectionFragment)
                )
            }
        }

        // A second launch is needed because collect suspends until cancelled, so both flows cannot
        // be collected in one coroutine.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.booksFlow.collect(
                    BooksCollector(this@CollectionFragment)
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRecyclerBinding.inflate(inflater, container, false)

        // Dividers are added only for the phone list; the tablet grid has none.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            val divider = DividerItemDecoration(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.divider,
                    null
                )
            )
            binding?.recycleView?.addItemDecoration(divider)
        }
        binding?.recycleView?.layoutManager = createLayoutManager(resources.configuration)
        binding?.recycleView?.adapter = adapter

        return binding?.root
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it lets go of the old list too.
        binding?.recycleView?.adapter = null
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Returns early when there is no activity or it is not an AppCompatActivity, leaving the
        // action bar untouched.
        val appActivity = activity as AppCompatActivity? ?: return

        appActivity.supportActionBar?.let {
            it.elevation =
                resources.getDimensionPixelSize(R.dimen.headerbar_elevation)
                    .toFloat()
        }
    }

    /**
     * Writes the collection in the same JSON form that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        collection?.let {
            outState.putAll(createArguments(it))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation, for example when returning from the back stack, so info and
        // a page are requested again each time.
        viewModel.getCollectionInfo()
        viewModel.loadNextPage()
    }

    override fun getTitle() = collection?.title

    private fun createLayoutManager(configuration: Configuration): RecyclerView.LayoutManager {
        return if (resources.getBoolean(R.bool.is_tablet)) {
            val columnCount =
                LayoutUtils.AdSizeHelper.columnCount(configuration)
            GridLayoutManager(context, columnCount, LinearLayoutManager.VERTICAL, false).apply {
                // With columnCount 3, a view type 0 item takes 1 of the 3 columns, while types 1
                // and 2 take all 3 and sit alone on their row.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // view type 0 takes one column, view types 1 and 2 span the whole row
                    override fun getSpanSize(position: Int): Int {
                        return when (adapter.getItemViewType(position)) {
                            0 -> 1
                            1 -> columnCount
                            2 -> columnCount
                            else -> 0
                        }
                    }
                }
            }
        } else {
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * Relies on onCreate having set collection; the id is attached to every event sent from this
     * screen.
     */
    override fun sendEvent(eventName: String, value: Int) {
        trackingUtils.trackEvent(
            eventName,
            "collection",
            "collection_id",
            collection!!.id,
            value
        )
    }

    override fun getTrackingScreenName() = "Collection"

    companion object {
        /**
         * Shared by newInstance and onSaveInstanceState so both bundles have the same shape.
         */
        private fun createArguments(collection: Collection): Bundle {
            return Bundle().apply {
                putString(ARG_COLLECTION, collection.toJson())
            }
        }

        fun newInstance(collection: Collection): CollectionFragment {
            return CollectionFragment().apply {
                arguments = createArguments(collection)
            }
        }

        /**
         * Bundle key for the collection JSON, used both in arguments and in saved state.
         */
        const val ARG_COLLECTION = "collection"
    }
}
