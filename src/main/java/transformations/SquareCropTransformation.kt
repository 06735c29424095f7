package transformations

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Crops the centre square of an image (the player button's cover).
 */
class SquareCropTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val result = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        if (result != source) source.recycle()
        return result
    }

    override fun key(): String = "square"
}
