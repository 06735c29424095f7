/*
 * An image view that, in state 1, draws a pie-shaped progress arc and a filled centre dot over its
 * image; in any other state only the image is drawn. Colours are kept in fields and copied into
 * the paints by updatePaints, which each colour setter runs again before invalidating.
 */
package com.zenvivex.mirelia.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zenvivex.mirelia.R

class ImageViewProgress : AppCompatImageView {
    private var strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var tintPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var arcBounds: RectF = RectF()
    private var state: Int = 0
    var progress: Float = 0f
    /**
     * Alias of progress; the value is a sweep in degrees, so 90 draws a quarter wedge and 360 a
     * full circle.
     */
    var progressAngle: Float
        get() = progress
        set(value) { progress = value }
    private var halfStroke: Float = 0f
    private var dotRadius: Float = 0f
    private var viewWidth: Int = 0
    private var tintColor: Int = Color.WHITE
    /**
     * 0 is fully transparent, so the centre dot stays invisible until setDarkColor is called.
     */
    private var darkColor: Int = 0

    constructor(context: Context) : super(context) {
        updatePaints()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        updatePaints()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        updatePaints()
    }

    private fun updatePaints() {
        val strokeSize = resources.getDimensionPixelSize(R.dimen.default_space_quarter).toFloat()
        val dotSize = resources.getDimensionPixelSize(R.dimen.space_10dp).toFloat()
        // The arc bounds are inset by half the stroke so the stroke's outer edge stays inside the
        // view.
        halfStroke = strokeSize * 0.5f
        dotRadius = dotSize

        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = tintColor
        strokePaint.strokeWidth = strokeSize

        fillPaint.style = Paint.Style.FILL
        fillPaint.color = darkColor

        tintPaint.style = Paint.Style.FILL
        tintPaint.color = tintColor
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (state == 1) {
            // Starts at 12 o'clock (-90 degrees) and sweeps clockwise; useCenter true closes the
            // arc into a wedge through the centre.
            canvas.drawArc(arcBounds, -90.0f, progress, true, strokePaint)
            val halfWidth = viewWidth.toFloat() / 2.0f
            // Both coordinates use half the width, so the dot sits that far from the left edge and
            // from the top edge.
            canvas.drawCircle(halfWidth, halfWidth, dotRadius, fillPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        viewWidth = width
        arcBounds.left = halfStroke
        arcBounds.top = halfStroke
        // For example, a 100px-wide view with a 4px stroke gets bounds from 2 to 98.
        arcBounds.right = (right - left).toFloat() - halfStroke
        arcBounds.bottom = (bottom - top).toFloat() - halfStroke
    }

    fun setDarkColor(color: Int) {
        darkColor = color
        updatePaints()
        invalidate()
    }

    fun setState(state: Int) {
        this.state = state
        invalidate()
    }

    fun setTintColor(color: Int) {
        tintColor = color
        updatePaints()
        invalidate()
    }
}
