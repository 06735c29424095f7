/*
 * Shows the downloaded books of one product type in a RecyclerView, switching between a paged
 * books adapter and an empty-state adapter depending on whether the view model's latest list is
 * empty. onCreate restores the product type, then starts two collectors that run only while the
 * fragment is resumed: one passes each book list to handleBooks, the other hands recommendations
 * to RecommendationsCollector. Tablets get a grid whose span count follows the configuration, and
 * other devices get a vertical list. Tapping a book routes to its screen, while the options action
 * opens a dialog whose delete item asks the view model to delete that book.
 */
package com.zenvivex.mirelia.ui.mybooks

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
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
import com.zenvivex.mirelia.infrastructure.adapters.EmptyDownloadsAdapter
import com.zenvivex.mirelia.infrastructure.adapters.PagedBooksAdapter
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.BookComparator
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import dagger.hilt.android.AndroidEntryPoint
import factories.DownloadedBooksAssistedFactory
import javax.inject.Inject
import kotlinx.coroutines.launch
import listeners.BookClickAdapter
import listeners.BookClickListener

@AndroidEntryPoint
class DownloadedBooksFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; every use goes through safe calls, so
     * updates that arrive while no view exists are dropped.
     */
    internal var binding: FragmentRecyclerBinding? = null

    private val onItemClickListener = object : BookClickListener {
        override fun onBookClick(book: Book) {
            router.routeToBookScreen(book)
        }

        override fun onBookOptionsClick(book: Book) {
            val activity = activity ?: return
            // A restricted book must pass checkAccess before its options dialog is shown;
            // otherwise the tap does nothing.
            if (book.isRestricted() && !book.checkAccess(
                    activity, booksManager, prefUtils
                )
            ) {
                return
            }
            val builder = AlertDialog.Builder(activity)
            // The dialog items come from an array resource, and DeleteBookListener compares the
            // tapped index with deleteDialogItemIndex.
            builder.setTitle(book.title)
                .setItems(R.array.local_books_edit_dialog_items, DeleteBookListener(book))
            builder.show()
        }
    }

    @Inject
    lateinit var viewModelFactory: DownloadedBooksAssistedFactory
    /**
     * Stays AUDIOBOOKS unless newInstance or saved state sets it; it is read only when viewModel
     * is first accessed, so it must be final by then.
     */
    private var productType: ProductType = ProductType.AUDIOBOOKS

    /**
     * The factory runs lazily on first access, which happens inside the collectors launched after
     * restoreState in onCreate.
     */
    internal val viewModel by viewModels<DownloadedBooksViewModel> {
        DownloadedBooksViewModel.Factory(
            viewModelFactory, productType
        )
    }

    @Inject
    lateinit var booksManager: BooksManager

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var prefUtils: PrefUtils

    @Inject
    lateinit var router: Router

    internal val adapter: PagedBooksAdapter by lazy {
        PagedBooksAdapter(booksManager, onItemClickListener, BookComparator)
    }

    internal val emptyAdapter: EmptyDownloadsAdapter by lazy {
        // Only book clicks are handled here; the BookClickAdapter base supplies the other
        // callbacks.
        EmptyDownloadsAdapter(booksManager, object : BookClickAdapter() {
            override fun onBookClick(book: Book) {
                router.routeToBookScreen(book)
            }
        })
    }

    fun createLayoutManager(configuration: Configuration): RecyclerView.LayoutManager {
        // Example: on a tablet the grid uses LayoutUtils.getSpanCount for the given configuration;
        // otherwise a single vertical list is used.
        return if (resources.getBoolean(R.bool.is_tablet)) {
            GridLayoutManager(
                context,
                LayoutUtils.getSpanCount(configuration),
                LinearLayoutManager.VERTICAL,
                false
            )
        } else {
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        // The containsKey check keeps the default or newInstance value when nothing was saved.
        if (savedInstanceState != null && savedInstanceState.containsKey(typeKey)) {
            productType = ProductType.fromInt(savedInstanceState.getInt(typeKey))
        }
    }

    companion object {
        private const val typeKey = "type"

        /**
         * The type is set as a field rather than fragment arguments, so after recreation it comes
         * back only through onSaveInstanceState.
         */
        fun newInstance(productType: ProductType): DownloadedBooksFragment {
            val fragment = DownloadedBooksFragment()
            fragment.productType = productType
            return fragment
        }
    }

    fun sendEvent(name: String, param: Int) {
        trackingUtils.trackEvent(name, "my_books_downloaded", param)
    }

    /**
     * With index 0, only the first dialog item deletes; any other item is ignored by
     * DeleteBookListener.
     */
    private var deleteDialogItemIndex: Int = 0

    private inner class DeleteBookListener(private val book: Book) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == deleteDialogItemIndex) {
                viewModel.delete(book)
            }
        }
    }

    private suspend fun handleBooks(books: List<Book>) {
        if (books.isEmpty()) {
            // The identity check means repeated emissions of the same kind keep the current
            // adapter and layout manager instead of rebuilding them.
            if (binding?.recycleView?.adapter !== emptyAdapter) {
                binding?.recycleView?.layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                binding?.recycleView?.adapter = emptyAdapter
            }
        } else {
            if (binding?.recycleView?.adapter !== adapter) {
                binding?.recycleView?.layoutManager = createLayoutManager(resources.configuration)
                binding?.recycleView?.adapter = adapter
            }
            // The whole list becomes one static PagingData; submitData suspends, which is why
            // handleBooks is a suspend function.
            adapter.submitData(PagingData.from(books))
        }

        // report every load together with the current back stack depth
        try {
            // parentFragmentManager throws IllegalStateException when the fragment is not
            // attached, in which case the load event is skipped.
            sendEvent("load", parentFragmentManager.backStackEntryCount)
        } catch (e: IllegalStateException) {
            // fragment is not attached to a FragmentManager
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets use a grid, so only they need a new layout manager when the configuration
        // changes.
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.recycleView?.layoutManager = createLayoutManager(newConfig)
            // All items are rebound after the layout manager is replaced.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before the collectors start, so the view model factory sees the saved type.
        restoreState(savedInstanceState)

        lifecycleScope.launch {
            // The collect is cancelled when the fragment leaves RESUMED and restarted on each
            // resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.booksFlow.collect { books -> handleBooks(books) }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.recommendationsFlow.collect(RecommendationsCollector(this@DownloadedBooksFragment))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentRecyclerBinding.inflate(inflater, container, false)
        restoreState(savedInstanceState)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as the enum ordinal and read back through ProductType.fromInt.
        outState.putInt(typeKey, productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreState(savedInstanceState)
        // The adapter outlives the view, so items submitted before the view was recreated are
        // shown at once; otherwise the empty state stays until handleBooks decides.
        if (adapter.itemCount > 0) {
            binding?.recycleView?.adapter = adapter
            binding?.recycleView?.layoutManager = createLayoutManager(resources.configuration)
        } else {
            binding?.recycleView?.adapter = emptyAdapter
            binding?.recycleView?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }
}
