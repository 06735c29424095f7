/*
 * Adds a fixed gap to the left of every item except the first, so neighbours are separated by
 * mSpace pixels and the first item has no leading gap.
 */
package com.zenvivex.mirelia.ui.decorations;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;

import com.zenvivex.mirelia.R;

/**
 * Simple item decoration that separates elements by specified space
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public SpaceItemDecoration(Context context) {
        mSpace = context.getResources().getDimensionPixelSize(R.dimen.default_space_half);
    }

    /**
     * Takes the gap directly in pixels; the context is not used.
     */
    public SpaceItemDecoration(Context context, int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        // Position 0 gets no offset; with a space of 8, items 1 and 2 each get 8 pixels on their
        // left.
        if (position > 0) {
            outRect.set(mSpace, 0, 0, 0);
        }
    }
}
