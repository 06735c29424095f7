/*
 * Grid span rule for GenreFragment's list. Each position's width depends on the adapter's view
 * type at that position, measured against the column count given at construction.
 */
package app.browse;

import androidx.recyclerview.widget.GridLayoutManager;

public final class SpanSizeLookupImpl extends GridLayoutManager.SpanSizeLookup {
   public final GenreFragment host;
   public final int spanCount;

   public SpanSizeLookupImpl(GenreFragment host, int spanCount) {
      this.host = host;
      this.spanCount = spanCount;
   }

   @Override
   public final int getSpanSize(int position) {
      GenreFragment.Companion companion = GenreFragment.Companion;
      int itemViewType = this.host.getAdapter().getItemViewType(position);
      int spanCount = this.spanCount;
      // View types 1, 3 and 5 fill the whole row; type 2 takes a single cell.
      if (itemViewType != 1) {
         if (itemViewType != 2) {
            if (itemViewType != 3 && itemViewType != 5) {
               // Types other than 1, 2, 3 and 5 get a span of 0. With spanCount 3, type 5 returns
               // 3 and type 2 returns 1.
               return 0;
            }
            return spanCount;
         }
         return 1;
      }
      return spanCount;
   }
}
