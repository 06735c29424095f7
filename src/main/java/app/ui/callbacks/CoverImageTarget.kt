/*
 * Picasso target that puts a loaded cover on the player button, scaled to the button's measured
 * height. pendingRef is only checked for null: while it holds nothing, a failed load or an
 * unmeasured button falls back to the launcher icon, and otherwise the current image stays.
 */
package app.ui.callbacks

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.ui.MainActivity
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlin.jvm.internal.Ref

class CoverImageTarget(
    private val activity: MainActivity,
    private val pendingRef: Ref.ObjectRef<*>
) : Target {
    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
        if (pendingRef.element == null) {
            activity.binding?.playerFab?.setImageResource(R.mipmap.ic_launcher)
        }
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        val coverSize = activity.binding?.playerFab?.measuredHeight
        if (coverSize != null && coverSize > 0) {
            // Scale the bitmap to a square of the cover's height
            val size = coverSize.toFloat()
            val width = bitmap.width
            val height = bitmap.height
            val scaledBitmap = if (width != 0 && height != 0) {
                val matrix = Matrix()
                // Each axis scales separately, so the result is always square. For example, a
                // 200×100 bitmap with a 56 px button gets factors 0.28 and 0.56, giving 56×56 with
                // the aspect ratio stretched.
                matrix.postScale(size / width, size / height)
                Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
            } else {
                null
            }
            activity.binding?.playerFab?.setImageBitmap(scaledBitmap)
        } else {
            if (pendingRef.element == null) {
                activity.binding?.playerFab?.setImageResource(R.mipmap.ic_launcher)
            }
        }
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        // no-op
    }
}
