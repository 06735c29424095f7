/*
 * Shows search results as tabbed pages in a ViewPager2, driven by a SearchView placed in the
 * activity's toolbar menu. Text from the SearchView's listener reaches submitQuery, which stores
 * the query, passes it and the prefix flag to the page adapter, and asks the view model for books.
 * Four coroutines started in onCreate collect the view model's result flows through collector
 * objects that hold this fragment. Binding, adapter and tab mediator exist only between
 * onCreateView and onDestroyView, while the query field outlives the view and refills the
 * SearchView whenever the menu is rebuilt.
 */
package com.zenvivex.mirelia.ui.search

import android.app.SearchManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import callbacks.EventReceiver
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentPagerBinding
import com.zenvivex.mirelia.infrastructure.adapters.SearchPageAdapter
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SearchPagerFragment :
    Hilt_SearchPagerFragment(),
    EventReceiver {
    private val viewModel: SearchViewModel by viewModels(ownerProducer = { this })
    private var binding: FragmentPagerBinding? = null
    private var adapter: SearchPageAdapter? = null
    private var tabLayoutMediator: TabLayoutMediator? = null
    private var searchView: SearchView? = null
    private var query: String? = null
    /**
     * Lazy, so the instance registered in onCreateView is the same one unregistered in
     * onDestroyView.
     */
    private val pageChangeCallback: ViewPager2.OnPageChangeCallback by lazy {
        SearchPageChangeCallback(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched once per fragment instance, not per view; repeatOnLifecycle starts collecting
        // on each resume and cancels it on pause.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.audiobooksFlow.collect(AudiobooksCollector(this@SearchPagerFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.booksFlow.collect(BooksCollector(this@SearchPagerFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.authorsFlow.collect(AuthorsCollector(this@SearchPagerFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.readersFlow.collect(ReadersCollector(this@SearchPagerFragment))
            }
        }
    }

    fun getTrackingScreenName(): String {
        return "Search"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentPagerBinding.inflate(inflater, container, false)
        // Tied to viewLifecycleOwner at RESUMED, so the menu is added on each resume and removed
        // below it, and onCreateMenu rebuilds the SearchView each time from the stored query.
        activity?.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(
                menu: Menu,
                menuInflater: MenuInflater
            ) {
                menuInflater.inflate(R.menu.search_advanced, menu)
                val searchManager =
                    ContextCompat.getSystemService(
                        requireContext(),
                        SearchManager::class.java
                    )
                val view = menu.findItem(R.id.action_search).actionView as SearchView
                view.apply {
                    // Int.MAX_VALUE lifts the width cap so the SearchView can take the whole
                    // toolbar width.
                    maxWidth = Int.MAX_VALUE
                    isIconified = false
                    setIconifiedByDefault(false)
                    queryHint = this@SearchPagerFragment.resources.getString(R.string.search_hint)
                    // Assumes current activity is the searchable activity
                    setSearchableInfo(searchManager?.getSearchableInfo(activity?.componentName))
                    setQuery(this@SearchPagerFragment.query, false)
                    setOnQueryTextListener(SearchQueryTextListener(this@SearchPagerFragment))
                    // With a stored query, focus is dropped so returning to existing results does
                    // not raise the keyboard.
                    if (!this@SearchPagerFragment.query.isNullOrEmpty()) {
                        clearFocus()
                    }
                }
                searchView = view
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Consumes only the search item; any other item returns false.
                return menuItem.itemId == R.id.action_search
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)

        // create adapter
        adapter = SearchPageAdapter(this)
        binding?.pager?.adapter = adapter
        binding?.pager?.registerOnPageChangeCallback(pageChangeCallback)
        return binding?.root
    }

    override fun onDestroyView() {
        // Detaches the mediator before the adapter and binding are dropped, then releases them so
        // the fragment keeps no views after its view is destroyed.
        tabLayoutMediator?.detach()
        tabLayoutMediator = null
        binding?.pager?.unregisterOnPageChangeCallback(pageChangeCallback)
        binding?.pager?.adapter = null
        binding = null
        adapter?.clear()
        adapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        binding?.root?.let {
            ViewUtils.hideKeyboard(it)
        }
    }

    override fun onResume() {
        super.onResume()
        val actionBar = (activity as AppCompatActivity?)?.supportActionBar
        actionBar?.elevation = 0f
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Relies on the binding set in onCreateView; each tab title is looked up by position, so
        // the string array needs an entry for every adapter page.
        tabLayoutMediator =
            TabLayoutMediator(
                binding!!.tabLayout, binding!!.pager
            ) { tab: TabLayout.Tab, position: Int ->
                tab.text = resources.getStringArray(R.array.search_page_titles)[position]
            }
        tabLayoutMediator!!.attach()
        // Swiping is off, so pages change only through the tabs.
        binding?.pager?.isUserInputEnabled = false
    }

    /**
     * Focus is cleared only on a non-prefixed search; for example, submitQuery("ab", true) keeps
     * focus, sets the adapter's flag and query, and calls getBooks("ab", true).
     */
    fun submitQuery(query: String?, prefixedSearch: Boolean) {
        if (!prefixedSearch) {
            searchView?.clearFocus()
        }
        // A null or empty query stops here after the focus step, leaving the previous query and
        // results unchanged.
        if (query == null || query.isEmpty()) {
            return
        }
        this.query = query
        adapter?.prefixedSearch = prefixedSearch
        adapter?.query = this.query
        viewModel.getBooks(query, prefixedSearch)
    }

    override val title: String
        get() = getString(R.string.menu_search)

    /**
     * Events reaching this receiver are ignored.
     */
    override fun sendEvent(
        eventName: String,
        position: Int,
    ) { // intentionally empty
    }

    companion object {
        val TAG: String = SearchPagerFragment::class.java.simpleName
    }
}
