/*
 * Feeds search results to a four-page ViewPager2, with one fragment per page. Pages 0 and 1 get
 * book lists, and pages 2 and 3 get person lists. A SparseArray keyed by page index keeps weak
 * references to the fragments. createFragment fills it, and the transaction callback registered in
 * init updates or drops entries as the pager adds, updates or removes fragments. Each setter
 * stores its value and pushes it to any fragment still reachable, and createFragment copies the
 * stored values into new fragments.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import android.util.SparseArray
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.search.AbsItemSearchFragment
import com.zenvivex.mirelia.ui.search.AuthorSearchFragment
import com.zenvivex.mirelia.ui.search.BookSearchFragment
import java.lang.ref.WeakReference

class SearchPageAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * A weak reference reads as null once its fragment has been collected, so every lookup here
     * goes through get() and skips a missing fragment.
     */
    private val searchFragments = SparseArray<WeakReference<AbsItemSearchFragment>>()

    // Keeps searchFragments in sync with the fragments the pager actually adds and removes
    private val fragmentTransactionCallback = object : FragmentTransactionCallback() {
        override fun onFragmentMaxLifecyclePreUpdated(
            fragment: Fragment, maxLifecycleState: Lifecycle.State
        ): OnPostEventListener {
            val searchFragment: AbsItemSearchFragment? = fragment as? AbsItemSearchFragment
            // The page index comes back from positionId by integer division, so positionId 96 / 32
            // maps this fragment to page 3, the reader page.
            searchFragment?.let { searchFragments.put(it.positionId / ID_MULTIPLIER, WeakReference(it)) }
            return super.onFragmentMaxLifecyclePreUpdated(fragment, maxLifecycleState)
        }

        override fun onFragmentPreAdded(fragment: Fragment): OnPostEventListener {
            val searchFragment: AbsItemSearchFragment? = fragment as? AbsItemSearchFragment
            searchFragment?.let { searchFragments.put(it.positionId / ID_MULTIPLIER, WeakReference(it)) }
            return super.onFragmentPreAdded(fragment)
        }

        override fun onFragmentPreRemoved(fragment: Fragment): OnPostEventListener {
            val searchFragment: AbsItemSearchFragment? = fragment as? AbsItemSearchFragment
            // Removal uses the same index, so a fragment the pager discards stops receiving setter
            // updates.
            searchFragment?.let { searchFragments.remove(it.positionId / ID_MULTIPLIER) }
            return super.onFragmentPreRemoved(fragment)
        }
    }

    init {
        registerFragmentTransactionCallback(fragmentTransactionCallback)
    }

    fun clear() {
        // After this the map no longer follows the pager's adds and removes; the setters still
        // reach entries already stored.
        unregisterFragmentTransactionCallback(fragmentTransactionCallback)
    }

    override fun getItemCount() =  4

    override fun createFragment(position: Int): Fragment {
        // A fragment that is still reachable for this page is reused and only refilled below.
        var fragment = searchFragments[position]?.get()
        if (fragment == null) {
            // Pages 2 and 3 get an AuthorSearchFragment, and every other index, 0 and 1 included,
            // gets a BookSearchFragment.
            fragment = if (position != AUTHOR_SEARCH && position != READER_SEARCH) BookSearchFragment()
                else AuthorSearchFragment()
            // The transaction callbacks divide this id to recover the page, so page 2 is stored as
            // 64.
            fragment.positionId = position * ID_MULTIPLIER

            searchFragments.put(position, WeakReference(fragment))
        }

        // Copying the current state here lets a page created after the setters ran still show the
        // latest query and results.
        fragment.query = query
        fragment.prefixedSearch = prefixedSearch

        when (position) {
            AUDIOBOOK_SEARCH -> {
                fragment.books = audiobooks
            }

            BOOK_SEARCH -> {
                fragment.books = books
            }

            AUTHOR_SEARCH -> {
                fragment.persons = authors
            }

            READER_SEARCH -> {
                fragment.persons = readers
            }
        }

        return fragment
    }

    /**
     * Only the fragment at the chosen index ends up active, and every other reachable fragment is
     * set inactive.
     */
    fun onPageSelected(selectedFragment: Int) {
        this.selectedFragment = selectedFragment
        searchFragments.forEach { fragmentPosition, searchFragment ->
            searchFragment.get()?.active = fragmentPosition == this.selectedFragment
        }
    }

    /**
     * The query goes to every reachable page, since all four pages search on the same text.
     */
    var query: String? = null
        set(value) {
            field = value
            searchFragments.forEach { fragmentPosition, searchFragment ->
                searchFragment.get()?.query = value
            }
        }

    var prefixedSearch = true
        set(value) {
            field = value
            searchFragments.forEach { fragmentPosition, searchFragment ->
                searchFragment.get()?.prefixedSearch = value
            }
        }

    /**
     * Only the audiobook page receives this list; if that page is not reachable now,
     * createFragment hands the list over when the page is built.
     */
    var audiobooks: List<Book>? = null
        set(value) {
            field = value
            searchFragments[AUDIOBOOK_SEARCH]?.get()?.books = value
        }

    var books: List<Book>? = null
        set(value) {
            field = value
            searchFragments[BOOK_SEARCH]?.get()?.books = value
        }

    var authors: List<Author>? = null
        set(value) {
            field = value
            searchFragments[AUTHOR_SEARCH]?.get()?.persons = value
        }

    var readers: List<Author>? = null
        set(value) {
            field = value
            searchFragments[READER_SEARCH]?.get()?.persons = value
        }

    /**
     * Read only inside onPageSelected to compare each stored index against the chosen page.
     */
    private var selectedFragment: Int = 0

    companion object {
        private const val AUDIOBOOK_SEARCH = 0
        const val BOOK_SEARCH = 1
        private const val AUTHOR_SEARCH = 2
        private const val READER_SEARCH = 3

        /**
         * createFragment multiplies by this value and the callbacks divide by it, so pages 0 to 3
         * map to ids 0, 32, 64 and 96.
         */
        private const val ID_MULTIPLIER = 32
    }
}
