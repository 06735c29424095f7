/*
 * Reserves space for a divider between neighbouring items of a RecyclerView laid out by a
 * LinearLayoutManager in getItemOffsets, then paints the divider into that space just before each
 * item in onDrawOver. The divider comes from the theme's listDivider or from a given drawable;
 * with no drawable, neither step does anything. Callers can set a position threshold or a set of
 * positions that get no divider drawn, and another set of positions that use a second, bright
 * drawable. Each setter replaces its earlier value, and the change shows from the next offsets or
 * draw pass on.
 */
package com.zenvivex.mirelia.ui.decorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration : RecyclerView.ItemDecoration {
    /**
     * Adapter positions at or below this value get no divider drawn, because the draw loops need
     * position > this; the default -1 leaves every position eligible. For example, 2 skips
     * positions 0, 1 and 2.
     */
    private var mSkipChildCount = -1
    /**
     * Checked only in the vertical draw branch, and never in getItemOffsets, so a skipped position
     * still keeps its gap.
     */
    private val mSkippedPositions: MutableSet<Int> = LinkedHashSet()
    /**
     * Positions drawn with mBrightDivider instead of mDivider, used only when mBrightDivider is
     * non-null.
     */
    private val mBrightPositions: MutableSet<Int> = LinkedHashSet()
    private val mDivider: Drawable?
    private var mBrightDivider: Drawable? = null

    constructor(context: Context, attrs: AttributeSet?) {
        // Requests the single theme attribute android:listDivider, so index 0 reads it; recycle()
        // returns the TypedArray once the drawable is taken.
        val styledAttributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.listDivider))
        mDivider = styledAttributes.getDrawable(0)
        styledAttributes.recycle()
    }

    constructor(divider: Drawable?) {
        mDivider = divider
        mBrightDivider = null
    }

    constructor(divider: Drawable?, brightDivider: Drawable?) {
        mDivider = divider
        mBrightDivider = brightDivider
    }

    /**
     * Throws for any other layout manager or none, so both getItemOffsets and onDrawOver fail on
     * such a list.
     */
    private fun getOrientation(parent: RecyclerView): Int {
        val layoutManager = parent.layoutManager
        if (layoutManager is LinearLayoutManager) {
            return layoutManager.orientation
        } else {
            throw IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.")
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (mDivider == null) {
            return
        }
        // Adapter position 0 gets no offset before it.
        if (parent.getChildAdapterPosition(view) < 1) {
            return
        }
        // The gap is sized from mDivider even for bright positions: its height above each item in
        // a vertical list, its width to the left of each item in a horizontal one.
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = mDivider.intrinsicHeight
        } else {
            outRect.left = mDivider.intrinsicWidth
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mDivider == null) {
            super.onDrawOver(c, parent, state)
            return
        }
        val orientation = getOrientation(parent)
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The divider spans the list's width inside its left and right padding.
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val childCount = parent.childCount
            // Starts at 1, so the first attached child never gets a divider drawn, whatever its
            // adapter position.
            for (i in 1 until childCount) {
                val child = parent.getChildAt(i)
                // A view with no adapter position gives -1, which fails the check whenever
                // mSkipChildCount is -1 or more.
                val childIndex = parent.getChildAdapterPosition(child)
                if (childIndex > mSkipChildCount && !mSkippedPositions.contains(childIndex)) {
                    val params = child.layoutParams as RecyclerView.LayoutParams
                    val dividerToDraw: Drawable? =
                        if (mBrightDivider != null && mBrightPositions.contains(childIndex)) mBrightDivider else mDivider
                    // The band ends at the child's top less its top margin and is one intrinsic
                    // height tall. For example, top 200, margin 8 and height 2 give 190 to 192.
                    val top = child.top - params.topMargin - (dividerToDraw?.intrinsicHeight ?: 0)
                    val bottom = top + (dividerToDraw?.intrinsicHeight ?: 0)
                    dividerToDraw?.setBounds(left, top, right, bottom)
                    dividerToDraw?.draw(c)
                }
            }
        } else {
            val top = parent.paddingTop
            val bottom = parent.height - parent.paddingBottom
            val childCount = parent.childCount
            for (i in 1 until childCount) {
                val child = parent.getChildAt(i)
                val childIndex = parent.getChildAdapterPosition(child)
                if (childIndex > mSkipChildCount) {
                    val params = child.layoutParams as RecyclerView.LayoutParams
                    val dividerToDraw: Drawable? =
                        if (mBrightDivider != null && mBrightPositions.contains(childIndex)) mBrightDivider else mDivider
                    // Mirrors the vertical case: the strip ends at the child's left edge less its
                    // left margin and is one intrinsic width wide, so left 300, margin 0 and width
                    // 2 give 298 to 300.
                    val left = child.left - params.leftMargin - (dividerToDraw?.intrinsicWidth ?: 0)
                    val right = left + (dividerToDraw?.intrinsicWidth ?: 0)
                    dividerToDraw?.setBounds(left, top, right, bottom)
                    dividerToDraw?.draw(c)
                }
            }
        }
    }

    fun setSkipChildCount(skipChildCount: Int) {
        mSkipChildCount = skipChildCount
    }

    /**
     * A null set just clears the bright positions.
     */
    fun setBrightPositions(positions: Set<Int>?) {
        mBrightPositions.clear()
        if (positions != null) {
            mBrightPositions.addAll(positions)
        }
    }

    /**
     * Replaces the whole set; a null set clears it.
     */
    fun setSkippedPositions(positions: Set<Int>?) {
        mSkippedPositions.clear()
        if (positions != null) {
            mSkippedPositions.addAll(positions)
        }
    }
}
