/*
 * Adds a fixed left gap before every item except adapter position 0. The gap is given in pixels or
 * read from the default_space_half dimension.
 */
package app.ui.decoration

import android.content.Context
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R

class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

  constructor(context: Context) : this(context.resources.getDimensionPixelSize(R.dimen.default_space_half))

  override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
    if (position > 0) {
      // set also zeroes the top, right and bottom offsets.
      outRect.set(spacing, 0, 0, 0)
    }
  }
}
