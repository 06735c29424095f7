/*
 * Shows a product list in a RecyclerView, taking its two adapters and its view-model factory from
 * DependencyFactory by index. When the view is created, a non-empty main adapter is shown, as a
 * grid on tablets; otherwise the recommendations placeholder appears in a linear list, and this
 * choice is made once per view. The product type survives recreation through the saved-state
 * "type" key and is restored in onCreate, onCreateView and onViewCreated.
 */
package app.mybooks

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.ContentType
import app.billing.ContentTypeCompanion
import app.billing.Navigator
import app.billing.PreferenceStore
import app.billing.SubscriptionUtils
import app.billing.TrackingUtils
import app.bookmark.ProgressSyncManager
import app.collections.BooksListAdapter
import app.collections.RecommendationsAdapter
import app.injection.DispatchHandler
import app.injection.ViewModelAssistedFactory
import bindings.RecyclerListBinding
import com.zenvivex.mirelia.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class ProductListFragment : BaseHiltFragment() {

    /**
     * Exists only between onCreateView and onDestroyView, which is why callers reach it through
     * safe calls.
     */
    internal var binding: RecyclerListBinding? = null

    @Inject
    lateinit var booksManager: ProgressSyncManager

    @Inject
    lateinit var preferenceStore: PreferenceStore

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var navigator: Navigator

    /**
     * Lazy, so one adapter serves the whole fragment instance across view recreations; an index
     * that yields another type fails the cast.
     */
    internal val mainAdapter: BooksListAdapter by lazy { DependencyFactory(this, 0).invoke() as BooksListAdapter }

    internal val placeholderAdapter: RecommendationsAdapter by lazy { DependencyFactory(this, 1).invoke() as RecommendationsAdapter }

    var productType: ContentType = ContentType.AUDIOBOOKS

    @Inject
    lateinit var viewModelFactory: ViewModelAssistedFactory

    /**
     * The first lambda makes this fragment the store owner, so the view model lives as long as the
     * fragment rather than its activity; index 2 reaches DependencyFactory's default branch.
     */
    internal val viewModel by viewModels<BooksViewModel>({
        this
    }, factoryProducer = {
        DependencyFactory(this, 2).invoke() as ViewModelProvider.Factory
    })

    val viewModelFactoryProvider = DispatchHandler(13, this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RecyclerListBinding.inflate(inflater, container, false)

        restoreProductType(savedInstanceState)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreProductType(savedInstanceState)

        if (mainAdapter.itemCount > 0) {
            binding?.recyclerView?.adapter = mainAdapter
            binding?.recyclerView?.layoutManager =
                createLayoutManager(resources.configuration)
        } else {
            binding?.recyclerView?.adapter = placeholderAdapter
            binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as the ordinal, so reordering ContentType's constants changes what an older bundle
        // restores to.
        outState.putInt("type", productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter lets the lazily held adapters, which outlive the view, drop their
        // link to this RecyclerView.
        binding?.recyclerView?.adapter = null
        binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        restoreProductType(savedInstanceState)

        // The pages and the view model's events are collected while resumed; MyBooksCollector
        // shows the recommendations placeholder when the page is empty.
        lifecycleScope.launch {
            ViewModelCollector(this@ProductListFragment, 1).run()
        }
        lifecycleScope.launch {
            ViewModelCollector(this@ProductListFragment, 3).run()
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so both branches fit the return type; the
     * tablet column count comes from SubscriptionUtils for the given configuration.
     */
    internal fun createLayoutManager(configuration: Configuration): LinearLayoutManager {
        return if (resources.getBoolean(R.bool.is_tablet)) {
            val displayColumnCount: Int = SubscriptionUtils.getOrientationType(configuration)
            GridLayoutManager(context, displayColumnCount)
        } else {
            LinearLayoutManager(context)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a tablet that is showing the main list gets a new layout, because the placeholder
        // always uses a plain linear manager.
        if (resources.getBoolean(R.bool.is_tablet) && binding?.recyclerView?.adapter === mainAdapter) {
            binding?.recyclerView?.layoutManager = createLayoutManager(newConfig)
            mainAdapter.notifyDataSetChanged()
        }
    }

    private fun restoreProductType(savedInstanceState: Bundle?) {
        // With no bundle or no "type" key, productType keeps its current value, so calling this
        // three times is harmless.
        if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
            productType = ContentTypeCompanion.fromIndex(savedInstanceState.getInt("type"))
        }
    }

    companion object
}
