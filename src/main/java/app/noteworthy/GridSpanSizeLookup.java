/*
 * Sizes grid cells for a GridLayoutManager by asking the owning fragment's adapter for the view
 * type at each position.
 */
package app.noteworthy;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final NoteworthyFragment owner;
    public final int spanCount;

    public GridSpanSizeLookup(NoteworthyFragment booksFragment, int i) {
        super();
        owner = booksFragment;
        spanCount = i;
    }

    @Override
    public final int getSpanSize(int i) {
        NoteworthyFragment.Companion companion = NoteworthyFragment.Companion;
        // View type 0 takes one column and any other type takes all spanCount columns, e.g. 3 of
        // 3, a full row.
        return owner.getAdapter().getItemViewType(i) == 0 ? 1 : spanCount;
    }
}
