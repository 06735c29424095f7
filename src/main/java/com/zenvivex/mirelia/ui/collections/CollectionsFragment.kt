/*
 * Shows a vertical, paged list of collections for one genre id and product type, and forwards
 * tracking events. newInstance sets the genre and type, onSaveInstanceState saves them, and
 * onCreate restores them before the view model factory reads them. onCreate collects the view
 * model's paging flow into the adapter while the fragment is resumed. The view lifecycle attaches
 * that adapter to the recycler view and detaches it again.
 */
package com.zenvivex.mirelia.ui.collections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding
import com.zenvivex.mirelia.infrastructure.adapters.PagedCollectionsAdapter
import com.zenvivex.mirelia.infrastructure.utils.CollectionComparator
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import callbacks.EventReceiver
import dagger.hilt.android.AndroidEntryPoint
import factories.CollectionsViewModelAssistedFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class CollectionsFragment : Hilt_CollectionsFragment(), EventReceiver {

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var viewModelFactory: CollectionsViewModelAssistedFactory

    /**
     * The factory reads mGenreId and mProductType when viewModel is first accessed, so both must
     * already be set, as newInstance does, or onCreate after recreation.
     */
    private val viewModel: CollectionsViewModel by viewModels {
        CollectionsViewModel.Factory(viewModelFactory, mGenreId, mProductType)
    }

    /**
     * Built on first use and kept for the fragment's whole life, so the same adapter and its
     * loaded pages are reattached whenever the view is recreated.
     */
    private val adapter: PagedCollectionsAdapter by lazy {
        PagedCollectionsAdapter(router, CollectionComparator)
    }

    private var binding: FragmentRecyclerBinding? = null

    /**
     * -1 remains when neither newInstance nor a saved Bundle supplies a genre.
     */
    private var mGenreId = -1
    private var mProductType = ProductType.AUDIOBOOKS

    override val title: String
        get() = getString(R.string.title_activity_collections)

    val trackingScreenName: String
        get() = "Collections"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fields set by newInstance are gone after recreation; the saved Bundle brings them back.
        savedInstanceState?.let {
            mGenreId = it.getInt(genreIdKey, -1)
            // valueOf throws on an unknown name; the name read here is the one onSaveInstanceState
            // wrote from the enum.
            it.getString(productTypeKey)?.let { type -> mProductType = ProductType.valueOf(type) }
        }

        lifecycleScope.launch {
            // Collection stops when the fragment leaves RESUMED and starts again on the next
            // resume, and the view model's cached flow hands the new collector its existing pages.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.flow.collect {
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
        binding = FragmentRecyclerBinding.inflate(inflater, container, false).apply {
            recycleView.layoutManager = LinearLayoutManager(
                inflater.context,
                RecyclerView.VERTICAL,
                false
            )
        }
        return binding?.root
    }

    override fun onResume() {
        // Runs on every resume; a null activity or a missing action bar skips the assignment.
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.elevation =
            resources.getDimensionPixelSize(R.dimen.headerbar_elevation)
                .toFloat()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.recycleView?.adapter = adapter
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both values go in before super so they are in the Bundle that onCreate reads after
        // recreation.
        outState.putInt(genreIdKey, mGenreId)
        outState.putString(productTypeKey, mProductType.name)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so it is detached first to let the old recycler view go;
        // binding is cleared only after super returns.
        binding?.recycleView?.adapter = null
        super.onDestroyView()
        binding = null
    }

    override fun sendEvent(eventName: String, id: Int) {
        // Each event is passed on with the fixed label "collections" plus the caller's name and
        // id.
        trackingUtils.trackEvent(eventName, "collections", id)
    }

    companion object {
        private const val genreIdKey = "genreId"
        private const val productTypeKey = "productType"

        fun newInstance(genre: Int, type: ProductType): CollectionsFragment {
            val collectionsFragment = CollectionsFragment()
            // The values are set on fields rather than fragment arguments, so they survive
            // recreation only through onSaveInstanceState.
            collectionsFragment.mGenreId = genre
            collectionsFragment.mProductType = type
            return collectionsFragment
        }
    }
}
