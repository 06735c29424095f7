/*
 * Draws up to four book covers as an offset pile, each clipped to rounded corners over a shadowed
 * card. setImages resets every slot to the empty cover, then asks Picasso to load each URL into
 * that slot's ImageStackTarget, which is built with this view and its index. coverBitmaps is
 * public, so slots can be filled from outside. With no URLs, every slot shows the empty-stack
 * border instead.
 */
package com.zenvivex.mirelia.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.zenvivex.mirelia.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import widget.ImageStackTarget
import app.billing.ContentType
import app.billing.SubscriptionUtils

class ImageStack @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    val coverBitmaps = arrayOfNulls<Bitmap>(4)
    private val targets = arrayOfNulls<Target>(4)
    private val sideSize = context.resources.getDimensionPixelSize(R.dimen.catalog_image_side)
    /**
     * Per-slot shift: slot i sits i*7dp to the right and i*4dp down, so slot 3 starts at 21dp,
     * 12dp.
     */
    private val offsetX = SubscriptionUtils.dpToPx(7.0f, context).toInt()
    private val offsetY = SubscriptionUtils.dpToPx(4.0f, context).toInt()
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val drawRect = Rect()
    private val rectF = RectF()
    private val srcRect = Rect()
    private val clipPath = Path()
    val emptyCover = BitmapFactory.decodeResource(resources, R.drawable.cover_empty)
    /**
     * Converted once into a Bitmap so it can fill slots: a BitmapDrawable's own bitmap is reused,
     * a drawable with no intrinsic size is rendered into 1x1, and any other is rendered at its
     * intrinsic size; a missing resource throws at construction through !!.
     */
    private val emptyStackBitmap: Bitmap = run {
        val drawable = ResourcesCompat.getDrawable(
            resources, R.drawable.empty_stack_border, null
        )
        when {
            drawable is BitmapDrawable && drawable.bitmap != null -> drawable.bitmap

            drawable!!.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0 ->
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).also { bitmap ->
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                }


            else -> {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
                ).also { bitmap ->
                    val canvas = Canvas(bitmap)
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                }
            }
        }
    }

    private val cornerRadius = resources.getDimensionPixelSize(R.dimen.catalog_cover_corner_radius)
    private var productType = ContentType.AUDIOBOOKS
    private val coverAspectRatio = ResourcesCompat.getFloat(
        context.resources, R.dimen.epub_cover_aspect_ratio
    )

    init {
        isClickable = false
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        shadowPaint.color = resources.getColor(R.color.background, null)
        shadowPaint.setShadowLayer(
            8f, 0f, 6f,
            resources.getColor(
                R.color.image_stack_shadow, null
            )
        )
        // One fixed Picasso target per slot; setImages reuses them, so cancelRequest can find
        // earlier loads.
        for (i in 0 until 4) {
            targets[i] = ImageStackTarget(this, i)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Reversed so slot 3 is drawn first and slot 0 ends up on top of the pile.
        for (i in coverBitmaps.indices.reversed()) {
            val bitmap = coverBitmaps[i]
            val left = i * offsetX
            val top = i * offsetY
            // Ebook cards take their width from the aspect ratio: with sideSize 100px and ratio
            // 0.7, the card is 70px wide and 100px tall.
            val right = left + when (productType) {
                ContentType.EBOOKS -> (sideSize * coverAspectRatio).toInt()
                else -> sideSize
            }
            val bottom = top + sideSize
            drawRect[left, top, right] = bottom
            rectF.set(drawRect)
            clipPath.reset()
            clipPath.addRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
            // The shadowed card is drawn even when the slot has no usable bitmap, so empty slots
            // still show an outline.
            canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), shadowPaint)
            if (bitmap != null && !bitmap.isRecycled) {
                val srcWidth = bitmap.width
                val srcHeight = bitmap.height
                // The whole bitmap is scaled into drawRect, whatever its own aspect ratio.
                srcRect[0, 0, srcWidth] = srcHeight
                // The clip is saved and restored around each cover so one slot's rounded clip
                // never limits the next slot.
                val canvasSaveCount = canvas.save()
                canvas.clipPath(clipPath)
                try {
                    canvas.drawBitmap(bitmap, srcRect, drawRect, bitmapPaint)
                } finally {
                    canvas.restoreToCount(canvasSaveCount)
                }
            }
        }
    }

    fun setImages(productType: ContentType, vararg urls: String?) {
        this.productType = productType
        val picasso = Picasso.get()
        for (i in targets.indices) {
            // Pending loads for every slot are cancelled before the reset, so results of an
            // earlier setImages call are dropped.
            picasso.cancelRequest(targets[i]!!)
            coverBitmaps[i] = emptyCover
        }
        invalidate()
        if (urls.isNotEmpty()) {
            // Loads min(urls.size, 4) covers: two URLs fill slots 0 and 1, slots 2 and 3 keep the
            // empty cover, and URLs beyond the fourth are ignored.
            val size = if (coverBitmaps.size > urls.size) urls.size else coverBitmaps.size
            for (i in 0 until size) {
                picasso.load(urls[i]).into(targets[i]!!)
            }
        } else {
            coverBitmaps.fill(emptyStackBitmap)
            invalidate()
        }
    }

    companion object {
    }
}
