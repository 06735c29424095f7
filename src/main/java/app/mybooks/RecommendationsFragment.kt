/*
 * Shows paged book recommendations in a RecyclerView. The ViewModel and list adapter are created
 * lazily through ProductFactoryProvider. onCreate restores the content type and starts collecting
 * the paged flow into the adapter only while the fragment is resumed. The view callbacks inflate
 * the binding, choose a grid on tablets or a divided list on phones, and attach the shared
 * adapter, which is detached again when the view is destroyed.
 */
package app.mybooks

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.BookDiffCallback
import app.billing.ContentType
import app.billing.ContentTypeCompanion
import app.billing.Navigator
import app.billing.TrackingUtils
import app.bookmark.ProgressSyncManager
import app.collections.BooksListAdapter
import app.billing.SubscriptionUtils
import app.ui.decoration.DividerDecoration
import app.billing.notifyRangeDiff
import app.injection.RecommendationsViewModelFactory
import app.ui.callbacks.ScreenEventListener
import bindings.RecyclerListBinding
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class RecommendationsFragment : HomeFragment(), ScreenEventListener {
    companion object {
        const val DEFAULT_TYPE = 0
    }

    @Inject
    lateinit var booksManager: ProgressSyncManager

    @Inject
    lateinit var settings: Navigator

    @Inject
    lateinit var viewModelFactory: RecommendationsViewModelFactory

    @Inject
    lateinit var trackingUtils: TrackingUtils

    override fun getTitle(): String = getString(R.string.you_may_like)

    /**
     * Only screenType is forwarded, as the depth; the event name and label are fixed.
     */
    override fun logScreenEvent(
        screenType: Int,
        screenName: String,
    ) {
        trackingUtils.logDepthScreenView(screenType, "screen", "recommendations")
    }

    /**
     * Tablets get a GridLayoutManager whose span count is the orientation value read from the
     * given configuration, with a span lookup built from the same value. Phones get a plain
     * vertical list. The configuration is a parameter so onConfigurationChanged can pass in the
     * new one.
     */
    fun createLayoutManager(newConfig: Configuration): LinearLayoutManager {
        return if (resources.getBoolean(R.bool.is_tablet)) {
            val orientation = SubscriptionUtils.getOrientationType(newConfig)
            GridLayoutManager(context, orientation).apply {
                spanSizeLookup = ItemSpanSizeLookup(this@RecommendationsFragment, orientation)
            }
        } else {
            LinearLayoutManager(context)
        }
    }

    /**
     * Resolves to this fragment, so both the ViewModel store and the creation extras come from the
     * fragment itself.
     */
    private val owner: Lazy<ViewModelStoreOwner> = lazy(LazyThreadSafetyMode.NONE) { this }
    /**
     * Created on first access, with its factory from ProductFactoryProvider id 0 and its extras
     * from FragmentExtrasProvider. That first access happens inside the collection started in
     * onCreate.
     */
    val viewModel: PagedBooksViewModel by createViewModelLazy(
        PagedBooksViewModel::class,
        storeProducer = { owner.value.viewModelStore },
        factoryProducer = { ProductFactoryProvider(this, 0)() as ViewModelProvider.Factory },
        extrasProducer = { FragmentExtrasProvider(owner)() },
    )
    /**
     * Built once on first read and kept across view recreation, because onDestroyView only
     * detaches it from the RecyclerView.
     */
    private val adapter: Lazy<BooksListAdapter> =
        lazy { ProductFactoryProvider(this, 1)() as BooksListAdapter }
    val adapterValue
        get() = adapter.value

    /**
     * Non-null only between onCreateView and onDestroyView, hence the safe calls in the other
     * callbacks.
     */
    private var binding: RecyclerListBinding? = null
    /**
     * Restored in onCreate from the ordinal saved under "type"; it stays AUDIOBOOKS when nothing
     * was saved.
     */
    internal var bookType: ContentType = ContentType.AUDIOBOOKS

    /**
     * Only tablets react here. The layout manager is rebuilt for the new configuration's span
     * count, then notifyRangeDiff is called from position 0 with the current item count as both
     * remaining arguments.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.let { binding ->
                binding.recyclerView.layoutManager = createLayoutManager(newConfig)
            }
            adapterValue.notifyRangeDiff(0, adapterValue.itemCount, adapterValue.itemCount)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.run {
            // The key is read only when present. For example, a saved ordinal of 1 comes back
            // through ContentTypeCompanion.fromIndex(1).
            takeIf { containsKey("type") }?.run {
                getInt("type").let { bookType = ContentTypeCompanion.fromIndex(it) }
            }
        }
        lifecycleScope.launch {
            // The block starts on each resume and is cancelled on pause. Because the flow is
            // cached in the ViewModel, a new collection gets the pages already loaded rather than
            // starting empty.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.pagingSource.value.collect {
                    adapterValue.submitData(it)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = RecyclerListBinding.inflate(inflater, container, false)
        // The non-null assertion holds because binding is assigned on the line above.
        return binding!!.root
    }

    override fun onDestroyView() {
        // Detaching first drops the RecyclerView's reference to the adapter, which outlives the
        // view.
        binding?.recyclerView?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /**
     * Applied only when the host is MainActivity; other hosts skip it.
     */
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarElevation(
            resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat(),
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The ordinal pairs with the fromIndex lookup in onCreate.
        outState.putInt("type", bookType.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The order is layout manager, then the phone-only divider, then the adapter. Tablets get
        // no divider.
        binding?.also {
            it.recyclerView.layoutManager = createLayoutManager(resources.configuration)
        }
        if (!resources.getBoolean(R.bool.is_tablet)) {
            binding?.also {
                it.recyclerView.addItemDecoration(
                    DividerDecoration(resources.getDrawable(R.drawable.divider, null)),
                )
            }
        }
        binding?.also { it.recyclerView.adapter = adapterValue }
    }
}
