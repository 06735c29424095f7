/*
 * Turns a Picasso-loaded bitmap into a new square bitmap holding a circle, then frees the source.
 */
package transformations

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Draws an image inside a circle of its smaller side (the player button's cover).
 */
class CircleCropTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val result = Bitmap.createBitmap(size, size, source.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // For a 300×200 source, size is 200 and radius 100. The shader is not shifted, so the
        // circle shows the source's top-left 200×200 area.
        val radius = size / 2f
        Canvas(result).drawCircle(radius, radius, radius, paint)
        source.recycle()
        return result
    }

    override fun key(): String = "circle"
}
