/*
 * Receives search result lists for the tabs of SearchFragment's pager, one collector per tab kind.
 * emit stores the list in the BookPagerAdapter's slot for that page, then looks up the page's
 * fragment in the adapter's weak-reference cache and pushes the same list to it. Kinds 0 and 1 go
 * through updateBooks, while 2 and every other kind go through updatePeople. Missing adapters,
 * absent cache entries and collected fragments are skipped silently.
 */
package search;

import java.lang.ref.WeakReference;
import java.util.List;

import app.collections.BookPagerAdapter;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;

// Stores each emitted result list in the pager adapter and forwards it to the tab's fragment.
public final class ListEmitter implements FlowCollector<Object> {
    /**
     * Supplies the pager adapter on each emit, so an adapter replaced between emissions is picked
     * up.
     */
    public final SearchFragment owner;
    /**
     * Chooses both the adapter slot and the cache key: 0, 1 and 2 map to themselves, and any other
     * value, such as 3 or 7, falls to the default branch and writes page 3.
     */
    public final int kind;

    public ListEmitter(SearchFragment owner, int i){
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final Object emit(Object value, Continuation<? super Unit> continuation) {
        // Each branch casts value to List without checking, so a non-list emission throws
        // ClassCastException.
        switch (kind){
            case 0:
                List blocks0 = (List) value;
                BookPagerAdapter adapter0 = owner.getPagerAdapter();
                // With no adapter the list is dropped, but emit still completes normally.
                if (adapter0 != null) {
                    // The list is stored in the adapter before the fragment lookup, so the adapter
                    // keeps the latest data even when no live fragment exists.
                    adapter0.setPage0Items(blocks0);
                    // The cache is keyed by page position; a page never cached yields null.
                    WeakReference<TrackedFragment> ref0 = adapter0.getFragmentCache().get(0);
                    if (ref0 != null) {
                        // The weak referent may already have been garbage collected.
                        TrackedFragment frag0 = ref0.get();
                        if (frag0 != null) {
                            frag0.updateBooks(blocks0);
                        }
                    }
                }
                // Returns Unit directly, so emit never suspends.
                return Unit.INSTANCE;
            case 1:
                List items0 = (List) value;
                BookPagerAdapter adapter1 = owner.getPagerAdapter();
                if (adapter1 != null) {
                    adapter1.setPage1Items(items0);
                    WeakReference<TrackedFragment> ref1 = adapter1.getFragmentCache().get(1);
                    if (ref1 != null) {
                        TrackedFragment frag1 = ref1.get();
                        if (frag1 != null) {
                            frag1.updateBooks(items0);
                        }
                    }
                }
                return Unit.INSTANCE;
            case 2:
                List persons0 = (List) value;
                BookPagerAdapter adapter2 = owner.getPagerAdapter();
                if (adapter2 != null) {
                    adapter2.setPage2Items(persons0);
                    WeakReference<TrackedFragment> ref2 = adapter2.getFragmentCache().get(2);
                    if (ref2 != null) {
                        TrackedFragment frag2 = ref2.get();
                        if (frag2 != null) {
                            frag2.updatePeople(persons0);
                        }
                    }
                }
                return Unit.INSTANCE;
            // Catches every kind other than 0, 1 and 2, using page 3 and the people update.
            default:
                List persons1 = (List) value;
                BookPagerAdapter adapter3 = owner.getPagerAdapter();
                if (adapter3 != null) {
                    adapter3.setPage3Items(persons1);
                    WeakReference<TrackedFragment> ref3 = adapter3.getFragmentCache().get(3);
                    if (ref3 != null) {
                        TrackedFragment frag3 = ref3.get();
                        if (frag3 != null) {
                            frag3.updatePeople(persons1);
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
