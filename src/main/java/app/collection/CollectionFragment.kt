/*
 * Shows one collection's books in a list on phones or a grid on tablets. The collection arrives as
 * a JSON string argument, is parsed in onCreate and saved back the same way, and its id feeds both
 * the view model factory and screen analytics. Books and the loading flag flow from the view model
 * into a lazily built adapter, which is kept while views are recreated; the binding is dropped in
 * onDestroyView. Each new view starts a reload and a first page request.
 */
package app.collection

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.collections.BookCollectionAdapter
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.ui.MainActivity
import com.google.gson.Gson
import app.injection.ProviderHolderY
import dagger.hilt.android.AndroidEntryPoint
import app.bookmark.ProgressSyncManager
import databinding.FragmentCollectionBinding
import app.ui.decoration.DividerDecoration
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.ui.callbacks.ScreenEventListener
import app.billing.TrackingUtils as AnalyticsTracker
import app.billing.SubscriptionUtils
import app.billing.Navigator

@AndroidEntryPoint
class CollectionFragment : Hilt_CollectionFragment(), ScreenEventListener {
    companion object {
        private const val ARG_COLLECTION = "collection"
    }

    override fun getTitle(): String? =
        collection?.title

    private var binding: FragmentCollectionBinding? = null
    /**
     * Non-null from onCreate on, because onCreate throws when the argument is missing or fails to
     * parse; the view model factory and logScreenEvent rely on that with !!.
     */
    var collection: Collection? = null
    @Inject lateinit var router: Navigator
    @Inject lateinit var trackingUtils: AnalyticsTracker
    @Inject lateinit var viewModelFactory: ProviderHolderY
    @Inject lateinit var booksManager: ProgressSyncManager

    @Suppress("UNCHECKED_CAST")
    val viewModel: CollectionsViewModel by viewModels(
        factoryProducer = CollectionLazyFactory(0, this) as () -> ViewModelProvider.Factory,
    )

    /**
     * Built once per fragment on first use, with a kind-0 actions handler, so book clicks open
     * books through this fragment's router.
     */
    @Suppress("UNCHECKED_CAST")
    val adapter: BookCollectionAdapter by lazy(
        CollectionLazyFactory(1, this) as () -> BookCollectionAdapter,
    )

    override fun logScreenEvent(
        event: Int,
        eventName: String,
    ) {
        trackingUtils.logScreenView(collection!!.id, event, eventName, "collection", "collection_id")
    }

    /**
     * Only tablets change layout here. A rotation may change the grid span count, so a new layout
     * manager is built and the adapter rebinds all rows.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!resources.getBoolean(R.bool.is_tablet)) {
            return
        }
        binding?.let { bnd ->
            bnd.recyclerView.layoutManager = createLayoutManager(newConfig)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Saved state takes precedence over the arguments. A missing bundle, a missing string or
     * unparsable JSON all throw the same IllegalArgumentException. The collectors are tied to the
     * fragment's lifecycle rather than the view's, so they keep feeding the adapter while no view
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = savedInstanceState ?: arguments
        bundle ?: throw IllegalArgumentException("Missing collection argument")
        val arg = bundle.getString(ARG_COLLECTION) ?: throw IllegalArgumentException(
            "Missing collection argument",
        )
        collection =
            runCatching { Gson().fromJson(arg, Collection::class.java) }.getOrNull()
                ?: throw IllegalArgumentException("Missing collection argument")
        lifecycleScope.launch {
            viewModel.books.collect { books -> adapter.submitList(books) }
        }
        lifecycleScope.launch {
            viewModel.isLoading.collect { isLoading -> adapter.setLoading(isLoading) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentCollectionBinding.inflate(inflater, container)
        val isTablet = resources.getBoolean(R.bool.is_tablet)
        // Dividers go only between rows of the phone list; the tablet grid gets none.
        if (!isTablet) {
            val divider: Drawable =
                resources.getDrawable(R.drawable.divider, null)
            val decoration = DividerDecoration(divider)
            binding?.let { bnd -> bnd.recyclerView.addItemDecoration(decoration) }
        }
        binding?.let { bnd ->
            bnd.recyclerView.layoutManager = createLayoutManager(resources.configuration)
            bnd.recyclerView.adapter = adapter
        }
        return binding?.let { bnd -> bnd.root }
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it lets go of the old list too.
        binding?.let { bnd -> bnd.recyclerView.adapter = null }
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        (getActivity() as? MainActivity)?.setToolbarElevation(
            resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat(),
        )
    }

    /**
     * Writes the collection back as JSON under the same key that onCreate reads, so a recreated
     * fragment restores it from saved state. With no collection nothing is written.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val collection = collection ?: return
        val bundle = Bundle()
        val arg = Gson().toJson(collection)
        bundle.putString(ARG_COLLECTION, arg)
        outState.putAll(bundle)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        val model = viewModel
        // Runs on the view model's own scope and dispatcher, so the reload is not cancelled when
        // the view is destroyed.
        model.viewModelScope.launch(model.dispatcher) {
            model.reload()
        }
        viewModel.loadNextPage()
    }

    /**
     * Phones get a vertical list; tablets get a grid whose span count comes from the
     * configuration's orientation type.
     */
    private fun createLayoutManager(configuration: Configuration): LinearLayoutManager {
        if (!resources.getBoolean(R.bool.is_tablet)) {
            return LinearLayoutManager(context, 1, false)
        }
        val spanCount = SubscriptionUtils.getOrientationType(configuration)
        return GridLayoutManager(context, spanCount).apply {
            // A book takes one span; the loading row fills the whole row.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With a span count of 3, a row of view type 0 takes 1 span and any other type
                // takes all 3.
                override fun getSpanSize(position: Int): Int = if (adapter.getItemViewType(position) == 0) 1 else spanCount
            }
        }
    }
}
