/*
 * Collects four view-model flows (remote, favorites, viewed and recommended) while the fragment is
 * resumed, each into a BookListCollector with its own index. It shows the books in one list
 * through HomeSectionsAdapter. On creation it restores the product type and search query before
 * anything reads the view model. The view model then filters favorites by the query.
 */
package app.mybooks

import android.app.SearchManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.TrackingUtils
import app.billing.Navigator
import app.billing.ContentType
import app.billing.ContentTypeCompanion
import app.bookmark.ProgressSyncManager
import app.collections.HomeSectionsAdapter
import app.collection.CollectionActionsHandler
import app.collections.SectionHolder
import app.injection.ProductViewModelFactory
import app.ui.author.AssistedViewModelFactory
import app.ui.decoration.DividerDecoration
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.RemoteBooksFragmentBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class RemoteBooksFragment : BaseHiltPagerFragment() {

    internal var binding: RemoteBooksFragmentBinding? = null

    @Inject
    lateinit var booksManager: ProgressSyncManager

    @Inject
    lateinit var viewModelFactory: ProductViewModelFactory

    @Inject
    lateinit var router: Navigator

    @Inject
    lateinit var trackingUtils: TrackingUtils

    var productType = ContentType.AUDIOBOOKS

    /**
     * A plain Lazy rather than a delegate, read through .value. ClickHandler 0 opens favorites and
     * ClickHandler 1 opens recommendations.
     */
    internal val adapter = lazy {
        HomeSectionsAdapter(
            productType,
            { viewModel.loadFavoritesPage() },
            booksManager,
            CollectionActionsHandler(1, this),
            ClickHandler(this, 0),
            ClickHandler(this, 1)
        )
    }

    /**
     * The factory is built with the value productType has when the view model is first created;
     * later changes to productType do not reach an existing view model.
     */
    val viewModel by viewModels<MyBooksViewModel2>(factoryProducer = {
        AssistedViewModelFactory(viewModelFactory, productType)
    })

    private fun restoreArguments(savedInstanceState: Bundle?) {
        // The type goes first: the query below creates the view model, whose factory reads it.
        savedInstanceState?.takeIf { it.containsKey(KEY_PRODUCT_TYPE) }?.let {
            productType = ContentTypeCompanion.fromIndex(it.getInt(KEY_PRODUCT_TYPE))
        }
        savedInstanceState?.takeIf { it.containsKey(SearchManager.QUERY) }?.let {
            // The query is stored lowercased; a saved null string leaves the query null and still
            // passes it to applySearch.
            viewModel.query = it.getString(SearchManager.QUERY)?.lowercase()
            viewModel.favoritesDataSource.applySearch(viewModel.query)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        restoreArguments(savedInstanceState)
        // Four separate coroutines, so no flow's collection waits on another's; each stops when
        // the fragment leaves RESUMED and restarts on resume with a new BookListCollector.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.remoteFlow.collect(BookListCollector(0, this@RemoteBooksFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.favoritesFlow.collect(BookListCollector(1, this@RemoteBooksFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.viewedFlow.collect(BookListCollector(3, this@RemoteBooksFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.recommendedFlow.collect(BookListCollector(2, this@RemoteBooksFragment))
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RemoteBooksFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Done before super, so the adapter, which lives as long as the fragment, stops
        // referencing the destroyed RecyclerView.
        binding?.remoteBooksStatefulLayout?.recyclerView?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null query writes no key, so on restore restoreArguments leaves the view model's query
        // untouched.
        viewModel.query?.let {
            outState.putString(SearchManager.QUERY, it)
        }
        // Saved as an ordinal and restored through ContentType.fromIndex.
        outState.putInt(KEY_PRODUCT_TYPE, productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = binding?.remoteBooksStatefulLayout?.recyclerView
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.addItemDecoration(
                DividerDecoration(
                        resources.getDrawable(
                                R.drawable.divider,
                                null
                        )
                )
        )
        // Reading adapter.value here first builds the adapter, after onCreate has already restored
        // productType.
        recyclerView?.adapter = adapter.value
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // This reads the same bundle as onCreate, so the search query is applied a second
        // time.
        restoreArguments(savedInstanceState)
    }

    companion object {

        private const val KEY_PRODUCT_TYPE = "product_type"

    }
}
