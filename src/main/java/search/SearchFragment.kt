/*
 * Runs a four-page tabbed search screen. A toolbar SearchView passes query text to
 * applySearchTerm, which copies the term and a submitted flag into the pager adapter and its
 * cached pages, logs a "search" analytics event, and starts a view-model load. Four view-model
 * flows are collected while the fragment is resumed, and each feeds a ListEmitter with a page
 * index from 0 to 3. The tab labels read the latest replayed value of the same flows. The binding,
 * adapter and tab mediator are created in onCreateView and onViewCreated and released in
 * onDestroyView.
 */
package search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.SearchView
import androidx.core.util.forEach
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.viewpager2.widget.ViewPager2
import app.analytics.FirebaseEventSyncer
import app.collections.BookPagerAdapter
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSearchBinding
import app.ui.callbacks.ScreenEventListener
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SearchFragment : HiltFragmentBaseAlt(), ScreenEventListener {

    /**
     * Stays null until the menu is created, and also when the action item's view is not a
     * SearchView.
     */
    var searchView: SearchView? = null

    private var binding: FragmentSearchBinding? = null

    private var tabMediator: TabLayoutMediator? = null

    private val viewModel: BooksViewModel by viewModels()

    var pagerAdapter: BookPagerAdapter? = null

    @Inject
    lateinit var firebaseAnalyticsHelper: FirebaseEventSyncer

    /**
     * Holds the last non-empty term only, because empty input returns from applySearchTerm before
     * this is set.
     */
    var searchTerm: String? = null

    /** The running search; a newer query cancels it so its late results can't replace newer ones. */
    private var searchJob: Job? = null

    /**
     * Lazy, so the same listener instance is registered in onCreateView and unregistered in
     * onDestroyView.
     */
    private val pageChangeCallback = lazy { PageChangeListener(this) }

    override fun getTitle(): String =
        getString(R.string.menu_search)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These coroutines are started from onCreate on the fragment's lifecycle, not the view's,
        // so they survive view recreation. repeatOnLifecycle restarts collection on each resume
        // and cancels it on pause, so emissions made while paused never reach ListEmitter. Indices
        // 0 to 3 match the tab positions in onViewCreated.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.audiobooks.collect(ListEmitter(this@SearchFragment, 0))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.ebooks.collect(ListEmitter(this@SearchFragment, 1))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.authors.collect(ListEmitter(this@SearchFragment, 2))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.search.collect(ListEmitter(this@SearchFragment, 3))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentSearchBinding.inflate(inflater, container)
        // Both menu providers are bound to the view lifecycle and the RESUMED state, so they are
        // removed when the view is destroyed.
        activity?.addMenuProvider(
            object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    searchView = menu.findItem(R.id.action_search)?.actionView as? SearchView
                    searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        override fun onQueryTextSubmit(query: String?): Boolean {
                            applySearchTerm(query, true)
                            // Returning false lets SearchView run its default submit handling
                            // after the search has been applied.
                            return false
                        }

                        override fun onQueryTextChange(newText: String?): Boolean {
                            // A cleared field is ignored, so the previous term and results stay in
                            // place; returning true marks every change as handled.
                            if (!newText.isNullOrEmpty()) {
                                applySearchTerm(newText, false)
                            }
                            return true
                        }
                    })
                }

                override fun onMenuItemSelected(menuItem: MenuItem) = false
            },
            viewLifecycleOwner,
            Lifecycle.State.RESUMED,
        )
        activity?.addMenuProvider(app.browse.MenuCallback(2, this), viewLifecycleOwner, Lifecycle.State.RESUMED)
        pagerAdapter = BookPagerAdapter(this).also {
            binding?.viewPager?.adapter = it
        }
        binding?.viewPager?.registerOnPageChangeCallback(pageChangeCallback.value)
        return binding?.root
    }

    override fun onDestroyView() {
        // The mediator is detached first so it stops tracking the pager before the adapter and
        // binding are cleared.
        tabMediator?.detach()
        tabMediator = null
        binding?.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback.value)
        binding?.viewPager?.adapter = null
        binding = null
        // The adapter is read from the field rather than the binding, which has already been
        // nulled.
        pagerAdapter?.let { it.unregisterFragmentTransactionCallback(it.pageListener) }
        pagerAdapter = null
        super.onDestroyView()
    }

    /**
     * byEnterKey is true from a submit and false from live typing.
     */
    fun applySearchTerm(searchTerm: String?, byEnterKey: Boolean) {
        if (byEnterKey) {
            searchView?.clearFocus()
        }

        // Focus is cleared before this check, so even an empty query drops focus when submitted.
        if (searchTerm.isNullOrEmpty()) return

        this.searchTerm = searchTerm

        // Propagate the search state to the adapter and every live page
        pagerAdapter?.let { adapter ->
            adapter.enabled = byEnterKey
            adapter.fragmentCache.forEach { _, page -> page.get()?.alreadyTracked = byEnterKey }
        }

        pagerAdapter?.let { adapter ->
            val keyword = this.searchTerm
            adapter.bookTitle = keyword
            adapter.fragmentCache.forEach { _, page -> page.get()?.trackingSource = keyword }
        }

        val params = Bundle()
        params.putString("search_term", searchTerm)
        // Logged for every non-empty change, so typing "abc" logs three events: "a", "ab" and
        // "abc".
        firebaseAnalyticsHelper.firebaseAnalytics.logEvent("search", params)

        searchJob?.cancel()
        // The load runs in viewModelScope on the view model's dispatcher, so it is not tied to the
        // view. Only the next call to applySearchTerm cancels it.
        searchJob = viewModel.viewModelScope.launch(viewModel.dispatcher) {
            viewModel.loadData(searchTerm, byEnterKey)
        }
    }

    override fun onPause() {
        super.onPause()

        val root = binding?.root
        if (root != null) {
            // runCatching swallows any failure in the lookup or the hide call. The isActive check
            // skips hiding when no input connection is active.
            runCatching {
                val manager = root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                if (manager != null && manager.isActive) {
                    manager.hideSoftInputFromWindow(root.windowToken, 0)
                }
            }
        }
    }

    /**
     * The toolbar elevation is flattened on every resume, but only when the host is a
     * MainActivity.
     */
    override fun onResume() {
        super.onResume()

        (activity as? MainActivity)?.setToolbarElevation(0f)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The labels use the last replayed value of each flow at the time the mediator is
        // attached, which is null if nothing has been emitted yet. Position 3 passes false where
        // the others pass true.
        tabMediator = TabLayoutMediator(binding!!.tabLayout, binding!!.viewPager) { tab, position ->
            when (position) {
                0 -> tab.setTabWithCount(
                    position,
                    true,
                    viewModel.audiobooks.replayCache.lastOrNull(),
                )
                1 -> tab.setTabWithCount(
                    position,
                    true,
                    viewModel.ebooks.replayCache.lastOrNull(),
                )
                2 -> tab.setTabWithCount(
                    position,
                    true,
                    viewModel.authors.replayCache.lastOrNull(),
                )
                3 -> tab.setTabWithCount(
                    position,
                    false,
                    viewModel.search.replayCache.lastOrNull(),
                )
                else -> tab.text = ""
            }
        }.also { it.attach() }

        // Swiping is turned off, so pages change only by selecting a tab.
        binding?.viewPager?.setUserInputEnabled(false)
    }

    override fun logScreenEvent(position: Int, eventName: String) {
    }

    companion object {
        val TAG = SearchFragment::class.java.simpleName
    }
}
