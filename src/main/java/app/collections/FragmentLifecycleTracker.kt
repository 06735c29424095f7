/*
 * Keeps the pager adapter's fragmentCache in step as ViewPager2 adds fragments, updates their
 * maximum lifecycle state and removes them, looking only at TrackedFragment instances. Entries are
 * keyed by position divided by 32 and hold a WeakReference, so the cache alone does not keep a
 * fragment alive. Each callback still returns the superclass result.
 */
package app.collections

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import java.lang.ref.WeakReference

import androidx.viewpager2.adapter.FragmentStateAdapter.FragmentTransactionCallback
import search.TrackedFragment

class FragmentLifecycleTracker(private val tracker: BookPagerAdapter) : FragmentTransactionCallback() {
    override fun onFragmentMaxLifecyclePreUpdated(
        fragment: Fragment,
        maxLifecycleState: Lifecycle.State,
    ): FragmentTransactionCallback.OnPostEventListener {
        (fragment as? TrackedFragment)?.let {
            // Integer division groups positions: 0–31 give key 0 and 32–63 give key 1, so a later
            // fragment in the same group replaces the earlier entry.
            val page = it.position / 32
            tracker.fragmentCache.put(page, WeakReference(fragment))
        }
        return super.onFragmentMaxLifecyclePreUpdated(fragment, maxLifecycleState)
    }

    override fun onFragmentPreAdded(fragment: Fragment): FragmentTransactionCallback.OnPostEventListener {
        (fragment as? TrackedFragment)?.let {
            val page = it.position / 32
            tracker.fragmentCache.put(page, WeakReference(fragment))
        }
        return super.onFragmentPreAdded(fragment)
    }

    override fun onFragmentPreRemoved(fragment: Fragment): FragmentTransactionCallback.OnPostEventListener {
        (fragment as? TrackedFragment)?.let {
            val page = it.position / 32
            tracker.fragmentCache.remove(page)
        }
        return super.onFragmentPreRemoved(fragment)
    }
}
