/*
 * Shows a paged list of books for one product type, as a single column on phones and a grid on
 * tablets. The list adapter and the view-model factory both come from ScreenFactory. While the
 * fragment is resumed, each PagingData that the view model's pager emits goes to the adapter. The
 * caller sets the product type, the fragment saves it in the instance state and reads it back on
 * recreation, and the view binding exists only between onCreateView and onDestroyView.
 */
package app.mybooks

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.bookmark.ProgressSyncManager
import app.billing.BookDiffCallback
import app.billing.TrackingUtils
import app.billing.Navigator
import app.billing.ContentType
import app.billing.ContentTypeCompanion
import app.billing.SubscriptionUtils
import app.billing.notifyRangeDiff
import app.collections.BooksListAdapter
import app.injection.FavoritesViewModelFactory
import app.ui.callbacks.ScreenEventListener
import app.ui.decoration.DividerDecoration
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FavoritesFragmentBinding
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FavoritesFragment : BaseHiltListFragment(), ScreenEventListener {

    private var binding: FavoritesFragmentBinding? = null

    @Inject
    lateinit var booksManager: ProgressSyncManager

    @Inject
    lateinit var viewModelFactory: FavoritesViewModelFactory

    @Inject
    lateinit var router: Navigator

    @Inject
    lateinit var trackingUtils: TrackingUtils

    /**
     * The opening screen sets this before navigation. It is saved as an ordinal and read back
     * through ContentType.fromIndex, so the enum order and fromIndex must stay in step.
     */
    var productType = ContentType.AUDIOBOOKS

    /**
     * Created once per fragment on first use, so it outlives each view; invoking
     * ScreenFactory(this, 0) must yield a BooksListAdapter or the cast throws ClassCastException.
     */
    val adapter by lazy {
        ScreenFactory(this, 0)() as BooksListAdapter
    }

    /**
     * The factory is built from ScreenFactory(this, 1) only when the view model is first created,
     * and the cast throws in the same way if that result is not a ViewModelProvider.Factory.
     */
    private val viewModel by viewModels<MyBooksViewModel>(factoryProducer = { ScreenFactory(this, 1)() as ViewModelProvider.Factory })

    override fun getTitle(): String {
        return getString(R.string.my_favorites)
    }

    override fun logScreenEvent(screenType: Int, screenName: String) {
        trackingUtils.logDepthScreenView(screenType, screenName, "favorites")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets use a grid whose column count depends on the configuration, so a
        // configuration change needs a new layout manager; the call after it spans the whole list,
        // from 0 for itemCount items.
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.recyclerView?.layoutManager = createLayoutManager(newConfig)
            adapter.notifyRangeDiff(0, adapter.itemCount, adapter.itemCount)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the pager collection below starts; a bundle without the key keeps whatever
        // type the caller set.
        savedInstanceState?.takeIf { it.containsKey(KEY_PRODUCT_TYPE) }?.let {
            productType = ContentTypeCompanion.fromIndex(it.getInt(KEY_PRODUCT_TYPE))
        }
        lifecycleScope.launch {
            // Collection stops when the fragment leaves RESUMED and restarts on the next resume,
            // reading pager.value again at that point.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                @Suppress("UNCHECKED_CAST")
                (viewModel.pager.value as Flow<PagingData<Book>>).collect {
                    adapter.submitData(it)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FavoritesFragmentBinding.inflate(inflater, container, false)

        savedInstanceState?.takeIf { it.containsKey(KEY_PRODUCT_TYPE) }?.let {
            productType = ContentTypeCompanion.fromIndex(it.getInt(KEY_PRODUCT_TYPE))
        }
        // Dividers go only on the single-column phone list; the tablet grid gets none.
        if (!resources.getBoolean(R.bool.is_tablet)) binding!!.recyclerView.addItemDecoration(
            DividerDecoration(
                resources.getDrawable(
                    R.drawable.divider,
                    null
                )
            )
        )

        binding!!.recyclerView.layoutManager =
            createLayoutManager(resources.configuration)
        binding!!.recyclerView.adapter = adapter

        return binding!!.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter lives as long as the fragment, so it is detached from the destroyed
        // RecyclerView before the binding, and with it the view hierarchy, is dropped.
        binding?.recyclerView?.adapter = null
        binding = null
    }

    /**
     * The return type is LinearLayoutManager so both branches fit, since GridLayoutManager extends
     * it.
     */
    private fun createLayoutManager(configuration: Configuration): LinearLayoutManager {
        return if (resources.getBoolean(R.bool.is_tablet)) {
            // The same count goes to the grid and to the span lookup, so both work with the same
            // number of columns.
            val columns = SubscriptionUtils.getOrientationType(configuration)
            GridLayoutManager(context, columns).also {
                it.spanSizeLookup = GridItemSpanSizeLookup(this, columns)
            }
        } else {
            LinearLayoutManager(context)
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarElevation(
            resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat()
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The ordinal is written before super so that it is in the bundle the framework keeps.
        outState.putInt(KEY_PRODUCT_TYPE, productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    companion object {

        const val NO_VALUE = 0

        /**
         * This differs from the key RemoteBooksFragment uses, and each fragment reads only its own
         * bundle.
         */
        private const val KEY_PRODUCT_TYPE = "type"

    }
}
