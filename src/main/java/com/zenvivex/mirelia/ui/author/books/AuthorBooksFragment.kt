/*
 * Shows one author's books of one product type as a paged, scrolling list. The author and product
 * type come from the secondary constructor or from the saved-state bundle. They are written back
 * in onSaveInstanceState and handed to the view model factory, whose paging flow is collected
 * while the fragment is resumed and submitted to the adapter. On tablets the list is a grid whose
 * column count follows the configuration and is rebuilt on configuration change; on other devices
 * it is a linear list. Tapping a book routes to its screen, and sendEvent reports tracking events
 * tagged with the author's id.
 */
package com.zenvivex.mirelia.ui.author.books

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.EventReceiver
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding
import com.zenvivex.mirelia.infrastructure.adapters.PagedBooksAdapter
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.BookComparator
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import callbacks.BookClickListener2
import dagger.hilt.android.AndroidEntryPoint
import factories.ViewModelAssistedFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AuthorBooksFragment() : Hilt_AuthorBooksFragment(), EventReceiver {
    /**
     * Bundle keys shared by onSaveInstanceState and restoreState, so both must use the same names.
     */
    companion object {
        private const val typeKey = "type"
        private const val authorKey = "author"
    }

    /**
     * Set only between onCreateView and onDestroyView, so every access goes through a safe call.
     */
    private var binding: FragmentRecyclerBinding? = null

    /**
     * Stays null until the secondary constructor or restoreState sets it, yet the view model
     * factory force-unwraps it.
     */
    private var author: Author? = null
    private var productType: ProductType = ProductType.AUDIOBOOKS

    @Inject lateinit var booksManager: BooksManager
    @Inject lateinit var trackingUtils: TrackingUtils
    @Inject lateinit var router: Router

    @Inject lateinit var viewModelFactory: ViewModelAssistedFactory
    /**
     * The factory lambda runs on the first read of viewModel, inside the coroutine started in
     * onCreate after restoreState, so author must be set by then or the !! throws.
     */
    private val viewModel by viewModels<AuthorBooksViewModel>{
        AuthorBooksViewModel.Factory(viewModelFactory, author!!, productType)
    }

    /**
     * Held by the fragment rather than the view, so the same adapter and its loaded pages are
     * reattached each time onViewCreated runs.
     */
    internal val adapter by lazy {
        PagedBooksAdapter(booksManager, object : BookClickListener2() {
            override fun onBookClick(book: Book) {
                router.routeToBookScreen(book)
            }
        }, BookComparator )
    }

    override val trackingScreenName: String
        get() = "Author books"

    constructor(author: Author, productType: ProductType) : this() {
        this.author = author
        this.productType = productType
    }

    private fun createLayoutManager(configuration: Configuration): RecyclerView.LayoutManager {
        return if (resources.getBoolean(R.bool.is_tablet)) {
            GridLayoutManager(context, LayoutUtils.AdSizeHelper.calculateColumns(configuration), GridLayoutManager.VERTICAL, false)
        } else {
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    /**
     * For an author named Ann with EBOOKS this gives the ebooks string, a colon and Ann; a null
     * author puts the text null after the colon.
     */
    override fun getTitle(): String {
        val titlePart = if (productType == ProductType.EBOOKS) getString(R.string.ebooks) else getString(R.string.audiobooks)
        return "$titlePart: ${author?.name}"
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the tablet grid depends on the configuration, so phones keep their linear manager;
        // the full rebind lays out the existing items under the new column count.
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.recycleView?.layoutManager = createLayoutManager(newConfig)
            this.adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreState(savedInstanceState)
        lifecycleScope.launch {
            // Collection starts on each resume and is cancelled on pause; because the flow is
            // cached in the view model, a new collection gets the pages already loaded instead of
            // starting over.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.flow.collect {
                    adapter.submitData(it)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentRecyclerBinding.inflate(inflater, container, false)
        // restoreState also runs in onCreate and onViewCreated; it only reassigns fields from the
        // same bundle, so repeating it gives the same result.
        restoreState(savedInstanceState)
        return binding?.root
    }

    override fun onDestroy() {
        this.binding = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
    }

    override fun onResume() {
        super.onResume()
        val activity = this.activity as AppCompatActivity?
        activity?.supportActionBar?.elevation = resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stored by ordinal and read back with ProductType.fromOrdinal, so this works only while
        // the enum order stays the same.
        outState.putInt(typeKey, this.productType.ordinal)
        author?.let {
            outState.putString(authorKey, it.serialize())
        }
        super.onSaveInstanceState(outState)
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // A missing key leaves the current value in place, such as one passed to the
            // constructor.
            if (savedInstanceState.containsKey(typeKey)) {
                this.productType = ProductType.fromOrdinal(savedInstanceState.getInt(typeKey))
            }
        }
        savedInstanceState?.let {
            if (savedInstanceState.containsKey(authorKey)) {
                this.author = savedInstanceState.getString(authorKey)?.let {
                    Author.deserialize(it)
                }

            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreState(savedInstanceState)
        binding?.recycleView?.let { recyclerView ->
            recyclerView.layoutManager = createLayoutManager(resources.configuration)
        }
        binding?.recycleView?.adapter = adapter
    }

    override fun sendEvent(eventName: String, value: Int) {
        // Events are dropped while no author is known, because the author id is part of every
        // tracked event.
        val author = this.author ?: return
        trackingUtils.trackEvent(eventName, "author", "author_id", author.id, value.toLong())
    }
}
