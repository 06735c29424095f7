/*
 * Sets grid span sizes for the favorites list from each item's view type, so some rows fill the
 * grid width and others take one column.
 */
package app.mybooks;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridItemSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
    public final FavoritesFragment mAdapter;
    public final int spanCount;
    
    public GridItemSpanSizeLookup(final FavoritesFragment mAdapter, final int spanCount) {
        this.mAdapter = mAdapter;
        this.spanCount = spanCount;
    }
    
    @Override
    public final int getSpanSize(final int n) {
        final int no_VALUE = FavoritesFragment.NO_VALUE;
        final int itemViewType = this.mAdapter.getAdapter().getItemViewType(n);
        // For example, with spanCount 3 a type 0 item takes one column (three per row), types 1
        // and 2 take all 3 columns, and any other type gets 0.
        if (itemViewType != 0) {
            if (itemViewType != 1 && itemViewType != 2) return 0;
            return this.spanCount;
        }
        return 1;
    }
}
