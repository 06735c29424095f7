/*
 * Picasso target that fills slot index of an ImageStack's coverBitmaps and redraws it. A failure
 * leaves the slot unchanged.
 */
package widget

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.zenvivex.mirelia.ui.widgets.ImageStack
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class ImageStackTarget(
    val stack: ImageStack,
    val index: Int,
) : Target {
    override fun onBitmapFailed(
        e: Exception,
        errorDrawable: Drawable?,
    ) {
        stack.invalidate()
    }

    override fun onBitmapLoaded(
        bitmap: Bitmap,
        from: Picasso.LoadedFrom,
    ) {
        // The old bitmap is recycled only if it exists, is not the shared emptyCover, and is not
        // the bitmap being stored.
        if (stack.coverBitmaps[index] != null && stack.coverBitmaps[index] != stack.emptyCover && stack.coverBitmaps[index] != bitmap) {
            stack.coverBitmaps[index]!!.recycle()
        }
        stack.coverBitmaps[index] = bitmap
        stack.invalidate()
    }

    override fun onPrepareLoad(placeholderDrawable: Drawable?) {
    }
}
