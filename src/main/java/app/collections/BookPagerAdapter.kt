/*
 * Supplies four search result pages to a ViewPager2: pages 0 and 1 show books, and pages 2 and 3
 * show people. Page data, the tracking source and the enabled flag are set as properties, and each
 * call to createFragment pushes them into the fragment. Created fragments are kept in
 * fragmentCache through weak references, so a page that is still alive is reused instead of
 * rebuilt.
 */
package app.collections

import android.util.SparseArray
import androidx.fragment.app.Fragment
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import androidx.viewpager2.adapter.FragmentStateAdapter
import search.BooksSearchFragment
import search.PeopleSearchFragment
import search.SearchFragment
import search.TrackedFragment
import java.lang.ref.WeakReference

class BookPagerAdapter(fragment: SearchFragment) : FragmentStateAdapter(fragment) {
    var page0Items: List<Book>? = null
    var page1Items: List<Book>? = null
    var page2Items: List<Author>? = null
    var page3Items: List<Author>? = null

    var bookTitle: String? = null
    var selectedIndex = 0
    var enabled = true

    val fragmentCache = SparseArray<WeakReference<TrackedFragment>>()
    /**
     * Registered in init as this adapter's fragment transaction callback.
     */
    val pageListener = FragmentLifecycleTracker(this)

    init {
        registerFragmentTransactionCallback(pageListener)
    }

    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment {
        // A cleared weak reference counts as absent and leads to a new fragment.
        var fragment = fragmentCache[position]?.get()
        if (fragment == null) {
            fragment = if (position == 2 || position == 3) {
                PeopleSearchFragment()
            } else {
                BooksSearchFragment()
            }
            // The stored position is the page index times 32; for example, page 3 gets 96.
            fragment.position = position * 32
            fragmentCache.put(position, WeakReference(fragment))
        }

        fragment.trackingSource = bookTitle
        fragment.alreadyTracked = enabled

        // Only the list that matches the page kind is passed in, and a null list is passed as it
        // is.
        when (position) {
            0 -> fragment.updateBooks(page0Items)
            1 -> fragment.updateBooks(page1Items)
            2 -> fragment.updatePeople(page2Items)
            3 -> fragment.updatePeople(page3Items)
        }

        return fragment
    }
}
