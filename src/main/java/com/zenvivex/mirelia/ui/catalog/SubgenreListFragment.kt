/*
 * Shows a genre's children in a swipe-to-refresh list, and can switch between a genre adapter and
 * a book adapter while keeping the loaded items. The view model is built lazily from genreId and
 * productType and sends items through genresFlow. onCreate collects that flow while resumed, feeds
 * it to the current adapter and clears the refresh spinner. Scrolling near the end asks for the
 * next page, and pull-to-refresh goes back to the first page. Binding exists only between
 * onCreateView and onDestroyView, so every view access here uses a null-safe call.
 */
package com.zenvivex.mirelia.ui.catalog

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.SubgenreListFragmentBinding
import com.zenvivex.mirelia.infrastructure.adapters.SubgenreAdapter
import com.zenvivex.mirelia.infrastructure.adapters.SubgenreBooksAdapter
import com.zenvivex.mirelia.infrastructure.adapters.SubgenreGenresAdapter
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import dagger.hilt.android.AndroidEntryPoint
import factories.SubgenreViewModelAssistedFactory
import javax.inject.Inject
import kotlinx.coroutines.launch
import listeners.BookClickListener
import listeners.SimpleBookClickListener

@AndroidEntryPoint
class SubgenreListFragment : Hilt_SubgenreListFragment(), SubgenreActionBarCallback, SwipeRefreshLayout.OnRefreshListener {

    private var divider: Drawable? = null
    private var dividerHeight = 0
    /**
     * Null until the first getAdapter call, and replaced on each onSwitch.
     */
    private var adapter: SubgenreAdapter? = null
    /**
     * Stays 0 when the fragment is built without newInstance and has no saved state.
     */
    private var genreId = 0

    private var productType: ProductType = ProductType.AUDIOBOOKS

    @Inject lateinit var trackingUtils: TrackingUtils

    @Inject lateinit var router: Router

    @Inject lateinit var viewModelFactory: SubgenreViewModelAssistedFactory

    @Inject lateinit var booksManager: BooksManager

    /**
     * viewModels is lazy, so genreId and productType are read at first access and must already be
     * set by newInstance, or after recreation restored in onCreate.
     */
    private val viewModel: SubgenreListViewModel by viewModels {
        SubgenreListViewModel.Factory(viewModelFactory, genreId, productType)
    }

    var binding: SubgenreListFragmentBinding? = null
        private set

    /**
     * Each event carries the same fixed strings and this fragment's genreId, so callers supply
     * only the action and the value.
     */
    fun sendEvent(action: String, value: Int) {
        trackingUtils.trackEvent(action, "genre", "genre_id", genreId, value)
    }

    companion object {
        private const val genreIdKey = "genreId"
        private const val productTypeKey = "productType"

        /**
         * The values go into fields, not fragment arguments, so after recreation they come back
         * only through onSaveInstanceState and onCreate.
         */
        fun newInstance(genreId: Int, productType: ProductType): SubgenreListFragment {
            val fragment = SubgenreListFragment()
            fragment.genreId = genreId
            fragment.productType = productType
            return fragment
        }
    }

    /**
     * Only the books adapter gets the router, booksManager and the click listener that opens a
     * book; the genres adapter needs just genreId.
     */
    private fun createAdapter(books: Boolean): SubgenreAdapter {
        return if (books) {
            SubgenreBooksAdapter(router, genreId, productType, booksManager, onBookClickListener)
        } else {
            SubgenreGenresAdapter(genreId)
        }
    }

    /**
     * Creates the genres adapter lazily, so the list starts in genre mode until onSwitch(true).
     */
    fun getAdapter(): SubgenreAdapter? {
        if (adapter == null) {
            adapter = createAdapter(false)
        }
        return adapter
    }

    private val onSubGenreClickListener =
        AdapterView.OnItemClickListener { parent, _, position, _ ->
            val genre = parent.getItemAtPosition(position) as Genre
            router.routeToGenre(genre, productType)
        }

    private val onBookClickListener: BookClickListener =
        object : SimpleBookClickListener {
            override fun onBookClick(book: Book) {
                router.routeToBookScreen(book)
            }
        }

    private val onScrollListener = object: AbsListView.OnScrollListener {
        override fun onScrollStateChanged(absListView: AbsListView, i: Int) {}
        override fun onScroll(
            absListView: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int,
        ) {
            // Load the next page once the end of the list comes into view
            if (visibleItemCount != 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                viewModel.loadNextPage()
            }
        }
    }

    override fun onSwitch(books: Boolean) {
        // The items are read from the old adapter before it is replaced, so the new adapter shows
        // the same data.
        val items: List<*>? = getAdapter()?.items
        adapter = createAdapter(books)
        if (books) {
            getAdapter()?.setItems(items)
        } else {
            getAdapter()?.setItems(items)
        }
        // The list view still holds the old adapter instance, so it has to be set again.
        binding?.listView?.adapter = getAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = SubgenreListFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set up the swipe layout and the list view
        binding?.swipeLayout?.setOnRefreshListener(this)
        binding?.swipeLayout?.setColorSchemeResources(R.color.primary_color)
        binding?.listView?.adapter = getAdapter()
        binding?.listView?.setOnScrollListener(onScrollListener)
        binding?.listView?.onItemClickListener = onSubGenreClickListener
        // The spinner stays on until the first emission reaches the collector started in onCreate.
        binding?.swipeLayout?.isRefreshing = true
        viewModel.loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields set by newInstance are gone after recreation; the saved Bundle brings them back.
        savedInstanceState?.let {
            // getInt gives 0 when the key is absent.
            genreId = it.getInt(genreIdKey)
            it.getString(productTypeKey)?.let { type -> productType = ProductType.valueOf(type) }
        }
        lifecycleScope.launch {
            // Collection stops when the fragment leaves RESUMED and starts again when it returns.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.genresFlow.collect { items ->
                    binding?.swipeLayout?.isRefreshing = false
                    // Items go to whichever adapter is current, so after a switch, new pages fill
                    // the book adapter.
                    getAdapter()?.setItems(items)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(genreIdKey, genreId)
        // The enum is stored by name so that valueOf in onCreate can turn it back into a
        // ProductType.
        outState.putString(productTypeKey, productType.name)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, view updates from the collector or onSwitch do nothing until a new view is
        // inflated.
        binding = null
    }

    override fun onRefresh() {
        // The spinner that SwipeRefreshLayout shows is turned off by the next genresFlow emission.
        viewModel.resetToFirstPage()
    }
}
