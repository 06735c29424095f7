/*
 * Shows books of one ContentType in a RecyclerView, as a grid on tablets and a list on phones. The
 * type comes from the secondary constructor or from saved state under "type", and it feeds the
 * assisted factory that builds the view model. Book lists from the view model's eventFlow go into
 * a paging adapter that lives as long as the fragment. Each new view starts fetchSales in the view
 * model's scope.
 */
package app.login

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.author.AssistedViewModelFactory
import authorbooks.BookClickListener
import app.billing.notifyRangeDiff
import app.billing.BookDiffCallback
import app.billing.Navigator
import app.billing.ContentType
import app.billing.ContentTypeCompanion
import app.billing.SubscriptionUtils
import app.bookmark.ProgressSyncManager
import app.collections.BooksListAdapter
import com.zenvivex.mirelia.R
import dagger.hilt.android.AndroidEntryPoint
import bindings.RecyclerListBinding
import app.injection.HistoryListFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ProductListFragment() : HiltFragment() {

    /**
     * This default is used when the no-argument constructor runs, as on recreation, and saved
     * state has no "type" entry.
     */
    private var productType: ContentType = ContentType.AUDIOBOOKS
    private var binding: RecyclerListBinding? = null

    @Inject
    lateinit var progressSyncManager: ProgressSyncManager
    @Inject
    lateinit var navigator: Navigator
    @Inject
    lateinit var purchasedBooksViewModelAssistedFactory: HistoryListFactory

    /**
     * The factory reads productType only when the view model is first created. The first read
     * happens in the collector launched in onCreate, which runs after the saved type has been
     * restored.
     */
    private val viewModel: ConnectivityViewModel by viewModels {
        AssistedViewModelFactory(purchasedBooksViewModelAssistedFactory, productType)
    }

    /**
     * The adapter is built once per fragment instance and reattached to each new RecyclerView, so
     * data submitted from onCreate survives view recreation.
     */
    private val adapter by lazy {
        val listener = BookClickListener(7, this)
        BooksListAdapter(progressSyncManager, listener, BookDiffCallback)
    }

    /**
     * The type set here survives recreation only through onSaveInstanceState, because the system
     * recreates the fragment through the no-argument constructor.
     */
    constructor(productType: ContentType) : this() {
        this.productType = productType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.takeIf { it.containsKey("type") }?.let {
            productType = ContentTypeCompanion.fromIndex(it.getInt("type"))
        }

        lifecycleScope.launch {
            // A null emission is submitted as an empty page, which clears the list.
            viewModel.eventFlow.collect { books -> adapter.submitData(lifecycle, PagingData.from(books ?: emptyList())) }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Handle orientation changes for tablets (Grid <-> Linear layout adjust)
        if (resources.getBoolean(R.bool.is_tablet)) {
            // Only tablets swap layout managers on orientation change. Phones keep the linear one
            // set in onViewCreated.
            binding?.recyclerView?.layoutManager = layoutManagerFor(newConfig)

            val adapter = this@ProductListFragment.adapter
            // The whole current range, from 0 to itemCount, is passed after the layout manager
            // swap.
            adapter.notifyRangeDiff(0, adapter.itemCount, adapter.itemCount)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = RecyclerListBinding.inflate(inflater, container, false)

        savedInstanceState?.takeIf { it.containsKey("type") }?.let {
            productType = ContentTypeCompanion.fromIndex(it.getInt("type"))
        }

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so it is detached first. If it stayed attached, its
        // observer link would keep the destroyed RecyclerView reachable.
        binding?.recyclerView?.adapter = null
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as the enum ordinal and read back through `ContentType.fromInt`, so reordering
        // `ContentType` constants changes what saved state means.
        outState.putInt("type", productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set layout manager and adapter
        binding?.recyclerView?.apply {
            layoutManager = layoutManagerFor(resources.configuration)
        }
        binding?.recyclerView?.adapter = adapter

        // This runs in the view model's scope rather than the view's, so destroying the view does
        // not cancel the fetch. The fetch starts again with every new view.
        viewModel.viewModelScope.launch(viewModel.coroutineContext) {
            viewModel.dataSource.fetchSales(viewModel.type)
        }
    }

    // Utility to get appropriate LayoutManager for screen/tablet/phone
    fun layoutManagerFor(configuration: Configuration): LinearLayoutManager =
        if (resources.getBoolean(R.bool.is_tablet)) {
            // GridLayoutManager extends LinearLayoutManager, so both branches fit the return type.
            // The span count comes from SubscriptionUtils.getOrientationType for the given
            // configuration.
            GridLayoutManager(context, SubscriptionUtils.getOrientationType(configuration))
        } else {
            LinearLayoutManager(context)
        }

    companion object
}
