/*
 * Shows the user's favorite books of one product type as a paged list: a single column with
 * dividers on phones, a grid on tablets. The product type comes from the secondary constructor or
 * from saved instance state, and it reaches the view model factory when the view model is first
 * used. In onCreate, a coroutine collects the view model's paging flow and hands each result to
 * the adapter, which routes book clicks to the book screen. The binding exists only between
 * onCreateView and onDestroyView, while the adapter lives as long as the fragment.
 */
package com.zenvivex.mirelia.ui.mybooks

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
import callbacks.BookClickListener
import callbacks.EventReceiver
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding
import com.zenvivex.mirelia.infrastructure.adapters.PagedBooksAdapter
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.BookComparator
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import factories.FavoritesViewModelAssistedFactory
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * Favorites fragment.
 */
@AndroidEntryPoint
class FavoritesFragment : Hilt_FavoritesFragment, EventReceiver {

    @Inject lateinit var viewModelFactory: FavoritesViewModelAssistedFactory

    @Inject lateinit var trackingUtils: TrackingUtils

    @Inject lateinit var router: Router

    @Inject lateinit var booksManager: BooksManager

    /**
     * Built lazily, so the injected booksManager and router are already set when it is created;
     * the same instance is re-attached to each new view in onCreateView.
     */
    private val adapter: PagedBooksAdapter by lazy {
        PagedBooksAdapter(
            booksManager,
            object : BookClickListener() {
                override fun onBookClick(book: Book) {
                    router.routeToBookScreen(book)
                }
            },
            BookComparator,
        )
    }

    /**
     * Stays AUDIOBOOKS when the no-arg constructor is used and no saved state carries a type.
     */
    private var productType: ProductType = ProductType.AUDIOBOOKS
    private var binding: FragmentRecyclerBinding? = null

    /**
     * The factory reads productType only on first access, which happens inside the collecting
     * coroutine after restoreState has already run in onCreate.
     */
    private val viewModel: FavoritesViewModel by viewModels {
        FavoritesViewModel.Factory(
            assistedFactory = viewModelFactory,
            type = productType,
        )
    }

    /**
     * The fragment manager recreates fragments through this constructor, so the type must then
     * come from the saved bundle.
     */
    constructor() : super()

    constructor(productType: ProductType) : this() {
        this.productType = productType
    }

    private fun createLayoutManager(configuration: Configuration): RecyclerView.LayoutManager {
        val layoutManager: RecyclerView.LayoutManager

        // On tablets, with a column count of 3, view type 0 gets one span (three books per row)
        // while types 1 and 2 fill the row.
        if (resources.getBoolean(R.bool.is_tablet)) {
            val columnNumber = LayoutUtils.AdSizeHelper.columnCount(configuration)
            val gridLayoutManager = GridLayoutManager(context, columnNumber)
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // View type 0 takes a single cell, types 1 and 2 take the whole row
                    return when (adapter.getItemViewType(position)) {
                        0 -> 1
                        1 -> columnNumber
                        2 -> columnNumber
                        else -> 0
                    }
                }
            }
            layoutManager = gridLayoutManager
        } else {
            layoutManager = LinearLayoutManager(context)
        }
        return layoutManager
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // The type is only overwritten when the key was saved; otherwise it keeps the
            // constructor's value.
            val bundle = it.takeIf { b -> b.containsKey(typeKey) }
            bundle?.apply {
                // Reads back the ordinal written in onSaveInstanceState.
                this@FavoritesFragment.productType = ProductType.fromInt(getInt(typeKey))
            }
        }
    }

    override fun getTitle(): String = getString(R.string.my_favorites)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only the tablet grid depends on the configuration's column count, so phones keep their
        // linear layout.
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.recycleView?.also {
                it.layoutManager = createLayoutManager(newConfig)
            }
            ViewUtils.notifyRangeChanged(adapter, 0, adapter.itemCount, adapter.itemCount)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreState(savedInstanceState)

        lifecycleScope.launch {
            // Collection is cancelled when the fragment leaves the resumed state and restarts on
            // resume, so pages are submitted only while visible.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.flow.collect {
                    adapter.submitData(it)

                    try {
                        // parentFragmentManager throws IllegalStateException when the fragment is
                        // not attached; the event is then simply dropped. The value sent is the
                        // back stack depth.
                        sendEvent("load", parentFragmentManager.backStackEntryCount)
                    } catch (e: IllegalStateException) {
                        // Do nothing
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRecyclerBinding.inflate(inflater, container, false)
        restoreState(savedInstanceState)

        // Dividers are added only for the phone list; the tablet grid has none.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            val drawable = ResourcesCompat.getDrawable(resources, R.drawable.divider, null)
            val divider = DividerItemDecoration(drawable)
            binding?.recycleView?.addItemDecoration(divider)
        }

        binding?.recycleView?.also {
            it.layoutManager = createLayoutManager(resources.configuration)
            it.adapter = adapter
        }

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached here to stop it from referencing the
        // destroyed RecyclerView.
        binding?.recycleView?.adapter = null
        binding = null
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.elevation =
            resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as the enum ordinal under typeKey, matching what restoreState reads.
        outState.putInt(typeKey, productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun sendEvent(eventName: String, value: Int) {
        // Every event from this screen is tagged with the "favorites" category.
        trackingUtils.trackEvent(eventName, "favorites", value)
    }

    override fun getTrackingScreenName(): String {
        return "Favorites"
    }

    companion object {
        private const val typeKey = "type"
    }
}
