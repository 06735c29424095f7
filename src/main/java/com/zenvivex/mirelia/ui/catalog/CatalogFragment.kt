/*
 * Shows the genres of one product type in a grid wrapped by a swipe-to-refresh layout. The product
 * type lives in a field that newInstance sets and the saved instance state carries across
 * recreation, and the view model and adapter read it on first access. onCreate collects the view
 * model's genre flow while the fragment is resumed and passes each list to fillGenres. fillGenres
 * switches the list between its empty and content states, stops the spinner, fills the adapter and
 * tracks a load event. A pull to refresh asks the view model to load the genres again.
 */
package com.zenvivex.mirelia.ui.catalog

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callbacks.EventReceiver
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerViewBinding
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.ui.decorations.GridSpaceItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import viewmodels.CatalogViewModelFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CatalogFragment : BasePlayerFragment(), SwipeRefreshLayout.OnRefreshListener, EventReceiver {
    companion object {
        /**
         * Bundle key under which onSaveInstanceState stores the product type name and onCreate
         * reads it back.
         */
        private const val productTypeKey = "productType"

        fun newInstance(productType: ProductType): CatalogFragment {
            val fragment = CatalogFragment()
            // The type goes into a field, not fragment arguments, so after recreation it comes
            // back only through onSaveInstanceState.
            fragment.productType = productType
            return fragment
        }
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so every use is a null-safe call and view
     * updates are skipped while no view exists.
     */
    var binding: FragmentRecyclerViewBinding? = null
        private set

    private var productType: ProductType = ProductType.AUDIOBOOKS
    /**
     * The factory reads productType when the view model is first accessed, so newInstance, or
     * onCreate after recreation, must set it before anything touches viewModel.
     */
    private val viewModel: CatalogViewModel by viewModels {
        CatalogViewModel.Factory(viewModelFactory, productType)
    }
    /**
     * Lazy, so it reads productType only after onCreate has restored it; it is first touched in
     * onViewCreated.
     */
    private val adapter: GenresAdapter by lazy {
        GenresAdapter(router, productType)
    }

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var viewModelFactory: CatalogViewModelFactory

    private fun createLayoutManager(configuration: Configuration): RecyclerView.LayoutManager {
        // Five columns only for a tablet in landscape; a tablet in portrait or any phone gets
        // three.
        val columnCount =
            if (resources.getBoolean(R.bool.is_tablet) &&
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            ) {
                5
            } else {
                3
            }

        return GridLayoutManager(context, columnCount, RecyclerView.VERTICAL, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Phones always get three columns, so only tablets need a new layout manager when the
        // orientation changes.
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.statefulRecycleView?.recyclerView?.let { recyclerView ->
                val gridLayoutManager = createLayoutManager(newConfig)
                recyclerView.layoutManager = gridLayoutManager
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated fragment starts with the default AUDIOBOOKS, so the saved name is restored
        // here; valueOf throws if the name matches no constant.
        savedInstanceState?.getString(productTypeKey)?.let { productType = ProductType.valueOf(it) }

        lifecycleScope.launch {
            // Collection is cancelled when the fragment drops below RESUMED and starts again on
            // each resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.genresFlow.collect { genres ->
                    fillGenres(genres)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentRecyclerViewBinding.inflate(inflater, container, false).also {
            this.binding = it
        }

        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(productTypeKey, productType.name)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onRefresh() {
        viewModel.loadGenres()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.statefulRecycleView?.showLoading()

        val spaceDecoration = resources.getDimensionPixelSize(R.dimen.space_item_decoration)
        binding?.statefulRecycleView?.recyclerView?.apply {
            val gridLayoutManager = createLayoutManager(resources.configuration)
            layoutManager = gridLayoutManager
            // Half the spacing goes on the list's edges, so a 16 px spacing gives 8 px padding on
            // each side; clipToPadding false lets items scroll through it.
            val decorationHalf = spaceDecoration / 2
            setPadding(decorationHalf, decorationHalf, decorationHalf, decorationHalf)
            clipToPadding = false
            addItemDecoration(GridSpaceItemDecoration(spaceDecoration))
            adapter = this@CatalogFragment.adapter
        }

        binding?.swipeLayout?.apply {
            setOnRefreshListener(this@CatalogFragment)
            setColorSchemeResources(R.color.primary_color)
            // The spinner stays on until fillGenres receives a list.
            isRefreshing = true
        }
    }

    override fun getTitle(): String {
        return getString(R.string.menu_catalog)
    }

    fun fillGenres(genres: List<Genre>) {
        // This loading state is replaced at once by the empty or content state below.
        binding?.statefulRecycleView?.showLoading()

        if (genres.isEmpty()) {
            binding?.statefulRecycleView?.showEmpty(
                R.string.nothing_found, R.drawable.search_empty, 0
            )
        } else {
            binding?.statefulRecycleView?.showContent()
        }

        binding?.swipeLayout?.isRefreshing = false
        adapter.setGenres(genres)

        try {
            // parentFragmentManager throws IllegalStateException when the fragment has no manager,
            // hence the catch; the parameter is the back stack depth.
            sendEvent("load", parentFragmentManager.backStackEntryCount)
        } catch (e: IllegalStateException) {
            // Ignore if the fragment is not associated with a fragment manager
        }
    }

    override fun getTrackingScreenName(): String {
        return "Catalog"
    }

    override fun sendEvent(eventName: String, param: Int) {
        // Passes the event to the tracker with "catalog" as its second argument and the given
        // integer.
        trackingUtils.track(eventName, "catalog", param)
    }
}
