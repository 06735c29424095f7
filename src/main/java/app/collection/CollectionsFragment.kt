/*
 * Hosts a RecyclerView backed by CollectionsAdapter, configured by a selectedIndex and a
 * productType that survive recreation through the saved-state bundle. The view model is built
 * lazily from the injected provider holder with those two values, so both must be settled before
 * its first access. The adapter lives as long as the fragment. It is attached to each new view in
 * onViewCreated and detached in onDestroyView before the binding is dropped. Resume adjusts the
 * toolbar elevation when hosted by MainActivity, and screen events go to TrackingUtils.
 */
package app.collection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browse.CatalogViewModelFactory
import app.billing.Navigator
import app.billing.ContentType as ProductType
import app.billing.ContentTypeCompanion
import app.billing.TrackingUtils
import app.billing.CollectionDiffCallback
import app.collections.CollectionsAdapter
import app.databinding.ListBinding
import app.injection.ProviderHolderZ
import app.mybooks.HomeFragment
import app.ui.callbacks.ScreenEventListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.MainActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CollectionsFragment : HomeFragment(), ScreenEventListener {
    /**
     * Non-null only between onCreateView and onDestroyView, so every use goes through a null
     * check.
     */
    private var binding: ListBinding? = null
    /** The genre whose collections are listed, or -1 for all collections. */
    var selectedIndex = -1
    var productType = ProductType.AUDIOBOOKS
    @Inject
    lateinit var viewModelFactory: ProviderHolderZ

    @Inject
    lateinit var router: Navigator

    @Inject
    lateinit var trackingUtils: TrackingUtils

    /**
     * Created once per fragment instance and reused across view recreations, which is why
     * onDestroyView must detach it.
     */
    val collectionsAdapter by lazy {
        CollectionsAdapter(router, CollectionDiffCallback)
    }
    /**
     * selectedIndex and productType are read when viewModel is first accessed, so they must
     * be set before that (after a recreation, onCreate restores them).
     */
    val viewModel by viewModels<CollectionViewModel> {
        CatalogViewModelFactory(viewModelFactory, selectedIndex, productType)
    }

    companion object {

    }

    /**
     * Restores the pair only when the bundle holds "type"; a first start keeps -1 and AUDIOBOOKS.
     * The init block runs in lifecycleScope, so it is cancelled when the fragment is destroyed.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        bundle?.takeIf { it.containsKey("type") }?.let {
            selectedIndex = it.getInt("index")
            // The saved value is an enum ordinal, so fromIndex must map ordinals back in the same
            // enum order.
            productType = ContentTypeCompanion.fromIndex(it.getInt("type"))
        }
        lifecycleScope.launch(block = CollectionsInitBlock(this, 1))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        binding = ListBinding.inflate(inflater, viewGroup)
        (binding!!.listView as RecyclerView).layoutManager =
            LinearLayoutManager(inflater.context)
        return binding?.root as FrameLayout?
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Runs after onCreateView, so the binding is normally present here.
        binding?.let { b ->
            (b.listView as RecyclerView).adapter = collectionsAdapter
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Keys must match the ones read in onCreate: "index" for the selection, "type" for the
        // ordinal.
        outState.putInt("index", selectedIndex)
        outState.putInt("type", productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Clearing the adapter lets the RecyclerView unregister from it, so the longer-lived
        // adapter stops referencing the destroyed view.
        binding?.let { b ->
            (b.listView as RecyclerView).adapter = null
        }
        binding = null
        super.onDestroyView()
    }

    override fun getTitle(): String =
        getString(R.string.title_activity_collections)


    override fun logScreenEvent(i: Int, str: String) {
        // Forwards only the depth i, with fixed screen and collections labels.
        trackingUtils.logDepthScreenView(i, "screen", "collections")
    }

    override fun onResume() {
        super.onResume()
        // Under any other host activity the elevation is left unchanged.
        val mainActivity = activity as? MainActivity
        if (mainActivity == null) {
            return
        }
        mainActivity.setToolbarElevation(
            resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat()
        )
    }

}
