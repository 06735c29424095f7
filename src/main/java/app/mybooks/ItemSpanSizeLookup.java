/*
 * Gives recommendation grid items their span sizes by view type, letting some types fill a whole
 * row while the basic type takes one column.
 */
package app.mybooks;

import androidx.recyclerview.widget.GridLayoutManager;

public final class ItemSpanSizeLookup extends GridLayoutManager.SpanSizeLookup
{
    public final RecommendationsFragment mAdapter;
    public final int spanCount;
    
    public ItemSpanSizeLookup(final RecommendationsFragment mAdapter, final int spanCount) {
        this.mAdapter = mAdapter;
        this.spanCount = spanCount;
    }
    
    @Override
    public final int getSpanSize(final int n) {
        final int default_TYPE = RecommendationsFragment.DEFAULT_TYPE;
        final int itemViewType = this.mAdapter.getAdapterValue().getItemViewType(n);
        // For example, with spanCount 2 a type 0 item uses 1 column, so two fit per row. Types 1,
        // 4 and 5 use both columns, and any other type gets 0.
        if (itemViewType != 0) {
            if (itemViewType != 1 && itemViewType != 4 && itemViewType != 5) return 0;
            return this.spanCount;
        }
        return 1;
    }
}
