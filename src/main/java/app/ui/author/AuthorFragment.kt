/*
 * Shows an author's page as a RecyclerView list driven by AuthorPageAdapter, with data from an
 * AuthorViewModel built for the current author. In onCreate three coroutines collect the view
 * model's ebooks, books and authorLive flows while the fragment is resumed, each through an
 * AuthorStateCollector tagged 0, 1 or 2. The author (as Gson JSON) and the list's scroll state are
 * written to the saved bundle, and restoreState reads them back in onCreate, onViewCreated and
 * onViewStateRestored. The author must be set before the view model is first read.
 */
package app.ui.author

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.billing.TrackingUtils as AnalyticsTracker
import app.billing.Navigator
import app.bookmark.ProgressSyncManager
import app.collections.AuthorPageAdapter
import app.injection.ProviderHolderT
import app.ui.decoration.DividerDecoration
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.ui.MainActivity
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.ui.callbacks.ScreenEventListener
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding

@AndroidEntryPoint
class AuthorFragment : HiltBaseFragment(), ScreenEventListener {
    private var binding: FragmentRecyclerBinding? = null
    var author: Author? = null

    @Inject
    lateinit var viewModelFactory: ProviderHolderT
    /**
     * Built lazily on first access; author!! throws if author is still null at that moment, which
     * here is the loadData call in onViewCreated.
     */
    private val viewModel by viewModels<AuthorViewModel> {
        AssistedViewModelFactory(viewModelFactory, author!!)
    }

    @Inject
    lateinit var router: Navigator

    @Inject
    lateinit var trackingUtils: AnalyticsTracker

    @Inject
    lateinit var booksManager: ProgressSyncManager

    /**
     * Copies author only once, when the adapter is created; later changes to the fragment's author
     * are not pushed to it by this block.
     */
    val adapter: AuthorPageAdapter by lazy {
        AuthorPageAdapter(router, booksManager).apply {
            this.author = this@AuthorFragment.author
            // Asks the adapter to redraw position 0 so it picks up the author just assigned.
            notifyItemChanged(0)
        }
    }

    override fun getTitle(): String? =
        author?.fullName

    override fun logScreenEvent(screenType: Int, eventName: String) {
        author?.let {
            // Logs nothing when author is null.
            trackingUtils.logScreenView(it.id, screenType, "screen", "author", "author_id")
        } ?: return
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let { bundle ->
            val layoutManagerState =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable("layoutManagerState", Parcelable::class.java)
                } else {
                    bundle.getParcelable<Parcelable>("layoutManagerState")
                }
            if (layoutManagerState != null) {
                // Does nothing while binding is null, so a call from onCreate restores only the
                // author.
                binding?.recyclerView?.layoutManager?.onRestoreInstanceState(layoutManagerState)
            }
            bundle.getString("author")?.let { authorState ->
                // Malformed saved JSON is ignored
                runCatching { Gson().fromJson(authorState, Author::class.java) }.getOrNull()?.let {
                    author = it
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.ebooks.collect(AuthorStateCollector(this@AuthorFragment, 0))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.books.collect(AuthorStateCollector(this@AuthorFragment, 1))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.authorLive.collect(AuthorStateCollector(this@AuthorFragment, 2))
            }
        }
        // Runs after the collectors are launched, but they start only once the fragment is
        // resumed, so the author from the bundle is already in place when the view model is built.
        restoreState(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentRecyclerBinding.inflate(inflater, container).apply {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            val itemDecoration = DividerDecoration(resources.getDrawable(R.drawable.divider, null))
            recyclerView.addItemDecoration(itemDecoration)
            // The adapter outlives the view because it is a fragment field, so the same instance
            // is attached again after each view recreation.
            recyclerView.adapter = adapter
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter so the destroyed RecyclerView is no longer referenced by it.
        binding?.recyclerView?.adapter = null
        binding = null
    }

    // Set standard toolbar elevation when author page is chosen
    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarElevation(
            resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat(),
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is saved for the list when the view is gone, because binding is null after
        // onDestroyView.
        binding?.recyclerView?.layoutManager?.onSaveInstanceState()?.let { layoutManagerState ->
            outState.putParcelable("layoutManagerState", layoutManagerState)
        }
        author?.let {
            val authorJson = Gson().toJson(it)
            outState.putString("author", authorJson)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs again now that the RecyclerView exists, so the saved scroll state can reach its
        // layout manager before loadData needs the author.
        restoreState(savedInstanceState)
        (activity as MainActivity?)?.updateTitle(this)
        viewModel.loadData()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Applies the saved layout state a third time, after the framework has restored the view
        // hierarchy.
        restoreState(savedInstanceState)
    }

    companion object
}
