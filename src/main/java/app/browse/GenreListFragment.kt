/*
 * Shows the genres of one genre id as a swipe-to-refresh list. The view model is built lazily from
 * genreId and productType, so both must be set before it is first used; GenreContainerFragment
 * sets them before adding or reusing this fragment. onViewCreated wires up the adapter and
 * listeners, turns on the refresh spinner and requests a page. A collector started in onCreate
 * then pushes each emitted list into the adapter and stops the spinner while the fragment is
 * resumed.
 */
package app.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ListView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.billing.TrackingUtils as AnalyticsTracker
import app.billing.ContentType
import app.billing.Navigator
import app.bookmark.ProgressSyncManager
import app.collections.GenreListAdapter
import app.collections.GenresAdapter
import app.collections.ListAdapterBase
import app.injection.ProviderHolderX
import com.zenvivex.mirelia.infrastructure.models.Genre
import authorbooks.BookClickListener
import com.zenvivex.mirelia.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import com.zenvivex.mirelia.databinding.SubgenreListFragmentBinding

@AndroidEntryPoint
class GenreListFragment : GenreListFragmentBase(), SwipeRefreshLayout.OnRefreshListener {
    var genreId: Int = 0
    var productType = ContentType.AUDIOBOOKS

    var binding: SubgenreListFragmentBinding? = null
    /**
     * The JvmName overrides keep the property's generated getter and setter from clashing on the
     * JVM with the explicit getAdapter() function below.
     */
    @get:JvmName("adapterOrNull") @set:JvmName("adapterOrNullSet") var adapter: ListAdapterBase<Genre>? = null
    val viewModel: PagingViewModel by viewModels { CatalogViewModelFactory(viewModelFactory, genreId, productType) }
    private val scrollListener = PagingScrollListener(this)
    private val itemClickListener = GenreClickListener(this)
    private val pageListener = BookClickListener(1, this)

    @Inject
    lateinit var router: Navigator
    @Inject
    lateinit var imageLoader: AnalyticsTracker
    @Inject
    lateinit var viewModelFactory: ProviderHolderX
    @Inject
    lateinit var booksManager: ProgressSyncManager

    /**
     * Stops a load that is still running, then restarts from page 0 with an empty item list; the
     * spinner is turned off by the collector in onCreate when the next list is emitted.
     */
    override fun onRefresh() {
        viewModel.loadJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        viewModel.page = 0
        viewModel.items.clear()
        viewModel.loadNextPage()
    }

    fun createAdapter(useGenres: Boolean): ListAdapterBase<Genre> {
        return if (useGenres) {
            GenresAdapter(router, productType, booksManager, pageListener)
        } else {
            GenreListAdapter()
        }
    }

    /**
     * Created once with createAdapter(false), so this list always uses a GenreListAdapter; it
     * survives view recreation because onDestroyView clears only binding.
     */
    fun getAdapter(): ListAdapterBase<Genre> {
        if (adapter == null) {
            adapter = createAdapter(false)
        }
        return adapter!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // Collection runs only while the fragment is resumed, and it restarts on each resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.pageFlow.collect { genres ->
                    getAdapter().setGenres(genres)
                    binding?.swipeLayout?.isRefreshing = false
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
            R.layout.subgenre_list_fragment,
            container,
            false)

        // The root is cast to FrameLayout, so the layout's root element must be one; a missing
        // list or swipe view fails at once with its resource name.
        val listView = view.findViewById<ListView>(R.id.list_view)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.list_view))
        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.swipe_layout))
        binding = SubgenreListFragmentBinding(
            view as FrameLayout,
            listView,
            swipeLayout)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.swipeLayout?.let {
            it.setOnRefreshListener(this)
            it.setColorSchemeResources(R.color.primary_color)
        }

        binding?.listView?.adapter = getAdapter()
        binding?.listView?.setOnScrollListener(scrollListener)
        binding?.listView?.onItemClickListener = itemClickListener

        // The spinner stays on until the collector receives a list.
        binding?.swipeLayout?.isRefreshing = true
        viewModel.loadNextPage()
    }

    companion object {
    }
}
