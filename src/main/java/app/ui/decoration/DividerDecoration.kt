/*
 * Draws a divider drawable over a RecyclerView that uses a LinearLayoutManager, and reserves room
 * for it. getItemOffsets gives each item from adapter position 1 onward a top offset (vertical) or
 * left offset (horizontal) equal to the drawable's intrinsic height or width. onDrawOver then
 * paints the drawable into that band. A null drawable turns off both methods, and any other layout
 * manager raises IllegalStateException.
 */
package app.ui.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider drawable before list items; no space is reserved for the first position.
 */
class DividerDecoration(private val divider: Drawable?) : RecyclerView.ItemDecoration() {
  private val excludedPositions = mutableSetOf<Int>()
  /**
   * With -1 the position check passes for every child that has an adapter position, so only views
   * without one are skipped.
   */
  private val firstDecoratedPosition = -1

  override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    val divider = divider ?: run {
      super.onDrawOver(c, parent, state)
      return
    }
    val layoutManager = parent.layoutManager
    if (layoutManager !is LinearLayoutManager) {
      throw IllegalStateException("DividerItemDecoration can only be used with a" +
          " LinearLayoutManager.")
    }

    val layoutDirection = layoutManager.orientation
    val firstDecoratedPosition = firstDecoratedPosition
    if (layoutDirection == RecyclerView.VERTICAL) {
      // The divider spans the parent's width inside its horizontal padding.
      val left = parent.paddingLeft
      val right = parent.width - parent.paddingRight
      val childCount = parent.childCount
      // Starting at index 1 means the first attached child never gets a divider drawn above it.
      for (i in 1..childCount - 1) {
        val child = parent.getChildAt(i)
        val adapterPosition = parent.getChildAdapterPosition(child)
        if (adapterPosition > firstDecoratedPosition && !excludedPositions.contains(
            adapterPosition
          )
        ) {
          val params = child.layoutParams as RecyclerView.LayoutParams
          val thickness: Int = divider.intrinsicHeight
          // The divider fills the band just above the child's top margin. For example, top 200,
          // margin 8 and intrinsic height 2 give bounds 190 to 192.
          val top: Int = child.top - params.topMargin - thickness
          val bottom = top + thickness
          divider.setBounds(left, top, right, bottom)
          divider.draw(c)
        }
      }
    } else {
      // In horizontal lists the divider spans the parent's height inside its vertical padding.
      val top = parent.paddingTop
      val bottom = parent.height - parent.paddingBottom
      val childCount = parent.childCount
      for (i in 1..childCount - 1) {
        val child = parent.getChildAt(i)
        if (parent.getChildAdapterPosition(child) > firstDecoratedPosition) {
          val params = child.layoutParams as RecyclerView.LayoutParams
          val thickness: Int = divider.intrinsicWidth
          // This mirrors the vertical case on the x axis: left 300, margin 4 and width 3 give
          // bounds 293 to 296.
          val left: Int = child.left - params.leftMargin - thickness
          val right = left + thickness
          divider.setBounds(left, top, right, bottom)
          divider.draw(c)
        }
      }
    }
  }

  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    // The base call clears outRect, so every side not set below stays zero.
    super.getItemOffsets(outRect, view, parent, state)
    val divider = divider ?: return
    // Position 0, and views with no adapter position (-1), get no offset.
    if (parent.getChildAdapterPosition(view) < 1) return
    val layoutManager = parent.layoutManager
    if (layoutManager !is LinearLayoutManager) {
      throw IllegalStateException("DividerItemDecoration can only be used with a" +
          " LinearLayoutManager.")
    }
    if (layoutManager.orientation == RecyclerView.VERTICAL) {
      // The offset equals the thickness that onDrawOver uses, so the drawn band lands in this
      // reserved space rather than over the child.
      outRect.top = divider.intrinsicHeight
    } else {
      outRect.left = divider.intrinsicWidth
    }
  }
}
