/*
 * Keeps BookPagerAdapter's selected index and its cached page fragments' visibility in step with
 * ViewPager2 page changes. Each selection writes the new position into the adapter, then walks the
 * weak-reference fragment cache and marks only the fragment whose key equals that index as
 * user-visible.
 */
package search;

import android.util.SparseArray;

import androidx.viewpager2.widget.ViewPager2;

import app.collections.BookPagerAdapter;

import java.lang.ref.WeakReference;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    /**
     * Supplies the current pager adapter on every page change; with no adapter the callback does
     * nothing.
     */
    public final SearchFragment owner;

    public PageChangeListener(SearchFragment owner) {
        this.owner = owner;
    }

    // Records the selected page and tells each cached fragment whether it is now visible.
    @Override
    public final void onPageSelected(int position) {
        BookPagerAdapter adapter = this.owner.getPagerAdapter();
        if (adapter != null) {
            // Stored before the loop so getSelectedIndex in the comparison returns this position.
            adapter.setSelectedIndex(position);
            SparseArray<WeakReference<TrackedFragment>> cache = adapter.getFragmentCache();
            int size = cache.size();
            // Example: cache keys 0 and 2 with position 2 make the fragment at 2 visible and hide
            // the one at 0; entries whose referent was collected are skipped.
            for (int i = 0; i < size; i++) {
                int key = cache.keyAt(i);
                TrackedFragment frag = (TrackedFragment) cache.valueAt(i).get();
                if (frag != null) {
                    frag.setUserVisible(key == adapter.getSelectedIndex());
                }
            }
        }
    }
}
