/*
 * Shows one genre's books and collections in a RecyclerView: a vertical list with dividers on
 * phones, or a grid on tablets whose column count follows the current configuration.
 * SimpleGenreViewModel is built from genreId and productType; newInstance sets them, and
 * onSaveInstanceState and onCreate carry them across recreation. While the fragment is resumed,
 * booksFlow and collectionsFlow are collected into the adapter through the collector classes. The
 * lazily built adapter routes book and collection taps through the router, passes sort choices to
 * the view model and asks it for further pages.
 */
package com.zenvivex.mirelia.ui.catalog

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerViewBinding
import com.zenvivex.mirelia.infrastructure.adapters.RecentCollectionsAdapter
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration
import callbacks.BookClickListener
import callbacks.SortButtonClickListener
import dagger.hilt.android.AndroidEntryPoint
import factories.GenreViewModelAssistedFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SimpleGenreFragment : Hilt_SimpleGenreFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; every use here goes through a safe
     * call, so a call after the view is gone does nothing.
     */
    var binding: FragmentRecyclerViewBinding? = null
        private set

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var booksManager: BooksManager

    @Inject
    lateinit var viewModelFactory: GenreViewModelAssistedFactory

    @Inject
    lateinit var trackingUtils: TrackingUtils

    /**
     * The factory reads genreId and productType when the view model is first accessed, so
     * newInstance, or onCreate after recreation, must assign them before viewModel or adapter is
     * used. Later changes to either field are not seen.
     */
    internal val viewModel: SimpleGenreViewModel by viewModels {
        SimpleGenreViewModel.Factory(viewModelFactory, genreId, productType)
    }

    private var genreId = 0
    private var productType: ProductType = ProductType.AUDIOBOOKS
    /**
     * Built once, on first access, from onViewCreated or from the tablet span lookup. It captures
     * productType at that moment and needs an attached context, because requireContext throws
     * otherwise. It lives as long as the fragment, not the view.
     */
    internal val adapter: GenreRecycleAdapter by lazy {
        val adapter = GenreRecycleAdapter(requireContext(), booksManager, productType,
                object : RecentCollectionsAdapter.CollectionClickListener {
                    override fun onCollectionClick(collection: Collection) {
                        openCollection(collection)
                    }
                })
        adapter.setOnItemClickListener(object : BookClickListener {
            override fun onBookClick(book: Book) {
                router.routeToBookScreen(book)
            }

            override fun onBookPreview(book: Book) {
                // no op
            }
        })

        adapter.setOnSortButtonClickListener(object : SortButtonClickListener {
            override fun onSortSelected(type: Int) {
                // The sort type Int from the adapter is passed on unchanged, and the view model
                // decides which books to load for it.
                viewModel.setBooksType(type)
            }
        })

        adapter.setOnRequestNextPageListener { this.requestNextPage() }
        adapter
    }

    private fun openCollection(collection: Collection) {
        // An id of -1 marks the entry for the genre's whole collection list; any other id,
        // including 0, opens that single collection.
        if (collection.id != -1) { // redirect to collection fragment
            router.routeToCollection(collection)
        } else { // redirect to collections fragment
            router.routeToCollections(genreId, productType)
        }
    }

    /**
     * Requests the next page of books.
     */
    private fun requestNextPage() {
        viewModel.loadNextBooksPage()
    }

    private fun createLayoutManager(configuration: Configuration): RecyclerView.LayoutManager {
        if (resources.getBoolean(R.bool.is_tablet)) {
            // The span count on tablets comes from the configuration, so a rotation can change the
            // number of columns.
            val orientation = LayoutUtils.AdSizeHelper.columnCount(configuration)
            val gridLayoutManager = GridLayoutManager(context, orientation, GridLayoutManager.VERTICAL, false)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Items of view type 2 fill one column each, so with 3 columns three of them
                    // share a row; every other view type takes the full row.
                    return if (adapter.getItemViewType(position) == 2)
                        1
                    else
                        gridLayoutManager.spanCount
                }
            }
            return gridLayoutManager
        } else {
            return LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    /**
     * The caller's event string becomes the category, the action is always "genre", and the
     * current genreId and the given type form the key and value.
     */
    internal fun sendEvent(event: String, type: Int) {
        trackingUtils.trackEvent(
                eventCategory = event,
                eventAction = "genre",
                eventName = "genre_id",
                eventKey = genreId,
                eventValue = type
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets rebuild the layout manager, so the column count follows the new
        // configuration; phones keep their single linear column. The spans of all current items
        // are then updated to the new layout.
        if (resources.getBoolean(R.bool.is_tablet)) {
            val rv = binding?.statefulRecycleView?.getRecyclerView()
            rv?.layoutManager = createLayoutManager(newConfig)
            ViewUtils.updateColSpans(adapter, 0, adapter.itemCount, adapter.itemCount)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields set by newInstance are gone after recreation; the saved Bundle brings them back.
        savedInstanceState?.let {
            genreId = it.getInt(genreIdKey)
            // A missing string keeps the default AUDIOBOOKS, and a name with no matching
            // ProductType makes valueOf throw.
            it.getString(productTypeKey)?.let { type -> productType = ProductType.valueOf(type) }
        }
        // Each flow gets its own coroutine so that neither collection blocks the other.
        // repeatOnLifecycle cancels collection when the fragment drops below RESUMED and starts it
        // again on resume, so updates reach the adapter only while the fragment is resumed.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.booksFlow.collect(BooksCollector(this@SimpleGenreFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.collectionsFlow.collect(CollectionsCollector(this@SimpleGenreFragment))
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRecyclerViewBinding.inflate(inflater, container, false)
        // Pull-to-refresh is turned off, but the colour scheme is still set in onViewCreated.
        binding?.swipeLayout?.isEnabled = false
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.statefulRecycleView?.initViews()

        binding?.statefulRecycleView?.getRecyclerView()?.also { rv ->
            rv.setHasFixedSize(true)

            // Dividers are added only for the phone list; the tablet grid gets none.
            if (!rv.resources.getBoolean(R.bool.is_tablet)) {
                val divider = DividerItemDecoration(
                        ResourcesCompat.getDrawable(rv.resources, R.drawable.divider, null))
                rv.addItemDecoration(divider)
            }

            rv.layoutManager = createLayoutManager(rv.resources.configuration)
            rv.adapter = adapter
        }

        binding?.swipeLayout?.setColorSchemeResources(R.color.primary_color)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These keys must match the ones read in onCreate. The values are written before super,
        // like all other saved state.
        outState.putInt(genreIdKey, genreId)
        outState.putString(productTypeKey, productType.name)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Setting the adapter to null unregisters the RecyclerView's observer from the adapter,
        // which outlives the view, so the old view hierarchy is not kept reachable through it.
        binding?.statefulRecycleView?.getRecyclerView()?.adapter = null
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val genreIdKey = "genreId"
        private const val productTypeKey = "productType"

        /**
         * The values are set as plain fields, not as fragment arguments. After recreation they
         * return only through the Bundle written in onSaveInstanceState.
         */
        fun newInstance(genreId: Int, productType: ProductType): SimpleGenreFragment {
            val fragment = SimpleGenreFragment()
            fragment.genreId = genreId
            fragment.productType = productType
            return fragment
        }
    }
}
