/*
 * Shows the purchased books of one BookSource type as a list in a recycler view, and opens a book
 * through the router when it is clicked. The type comes from the secondary constructor or from the
 * saved bundle, and it is handed to the view model factory. onCreate collects booksFlow while the
 * fragment is resumed and submits each list to the adapter. onViewCreated attaches the adapter and
 * asks the view model to update. Tablets get a grid whose span count depends on the configuration,
 * and phones get a single-column list.
 */
package com.zenvivex.mirelia.ui.profile

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding
import com.zenvivex.mirelia.infrastructure.adapters.PagedBooksAdapter
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.BookComparator
import com.zenvivex.mirelia.infrastructure.utils.BookSource
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.PendingIntentFlags
import com.zenvivex.mirelia.infrastructure.utils.Router
import dagger.hilt.android.AndroidEntryPoint
import factories.PurchasedBooksAssistedFactory
import javax.inject.Inject
import kotlinx.coroutines.launch
import listeners.BookClickListener

@AndroidEntryPoint
class PurchasedBooksFragment() : Hilt_PurchasedBooksFragment() {

    companion object {
        /**
         * Bundle key for productType's ordinal, which restoreState reads back.
         */
        private const val typeKey = "type"
    }

    /**
     * When the system recreates the fragment it uses the no-argument constructor, so the type then
     * comes only from the saved bundle and otherwise stays AUDIOBOOKS.
     */
    constructor(productType: BookSource) : this() {
        this.productType = productType
    }

    private var productType: BookSource = BookSource.AUDIOBOOKS

    /**
     * Set only between onCreateView and onDestroyView, so every use goes through safe calls.
     */
    private var binding: FragmentRecyclerBinding? = null

    @Inject
    lateinit var purchasedBooksViewModelAssistedFactory: PurchasedBooksAssistedFactory

    /**
     * The factory reads productType only when the view model is first created, so a later change
     * of type does not reach an existing view model.
     */
    private val viewModel: PurchasedBooksViewModel by viewModels {
        PurchasedBooksViewModel.Factory(purchasedBooksViewModelAssistedFactory, productType)
    }

    @Inject
    lateinit var booksManager: BooksManager

    @Inject
    lateinit var router: Router

    /**
     * Built on first use, which comes after Hilt has injected booksManager and router.
     */
    internal val adapter: PagedBooksAdapter by lazy {
        PagedBooksAdapter(
            booksManager,
            object : BookClickListener() {
                override fun onBookClick(book: Book) {
                    router.openBook(book)
                }
            },
            BookComparator
        )

    }

    private fun createLayoutManager(configuration: Configuration): RecyclerView.LayoutManager {
        return if (resources.getBoolean(R.bool.is_tablet)) {
            GridLayoutManager(context, LayoutUtils.getSpanCount(configuration))
        } else {
            LinearLayoutManager(context)
        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle or a missing key leaves productType unchanged.
        savedInstanceState?.takeIf { it.containsKey(typeKey) }?.let {
            productType = BookSource.fromOrdinal(it.getInt(typeKey))
        }
    }

    override fun onConfigurationChanged(newConfiguration: Configuration) {
        super.onConfigurationChanged(newConfiguration)
        if (resources.getBoolean(R.bool.is_tablet)) {
            // A fresh layout manager picks up the span count for the new configuration, and the
            // adapter's whole range, from position 0 for itemCount items, is then passed on so the
            // items rebind.
            binding?.recycleView?.apply { layoutManager = createLayoutManager(newConfiguration) }
            PendingIntentFlags.notifyRangeChanged(adapter, 0, adapter.itemCount, adapter.itemCount)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRecyclerBinding.inflate(inflater, container, false)
        restoreState(savedInstanceState)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.recycleView?.apply {
            layoutManager = createLayoutManager(this@PurchasedBooksFragment.resources.configuration)
        }
        binding?.recycleView?.adapter = adapter
        // The results come back through booksFlow, which onCreate collects.
        viewModel.update()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        restoreState(savedInstanceState)

        lifecycleScope.launch {
            // Collection is cancelled when the fragment pauses and restarts on resume.
            // PagingData.from wraps each full list as one static page.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.booksFlow.collect { purchasedBooks ->
                    adapter.submitData(PagingData.from(purchasedBooks))
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.run {
            // Only the ordinal is saved, and restoreState maps it back with
            // BookSource.fromOrdinal.
            putInt(typeKey, productType.ordinal)
        }
        super.onSaveInstanceState(outState)
    }
}
