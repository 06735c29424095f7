/*
 * A RelativeLayout that shows a download's state as an icon, a small secondary image and a percent
 * label, all inflated into one child centred in itself. setState is the central entry: for codes 0
 * (not downloaded), 1 (downloading), 2 (downloaded) and 3 (paused) it swaps tinted drawables on
 * stateImage, forwards the code to queueImage and spins stateImage only while in state 1. Repeated
 * calls with the stored state do nothing, so setTintColor clears the stored state to force a
 * redraw in the new colour. setProgress only acts in state 1, updating the label and queueImage's
 * arc angle.
 */
package com.zenvivex.mirelia.ui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.zenvivex.mirelia.R

class LoadingIndicator : RelativeLayout {

    var stateLabel: TextView? = null
    var stateImage: ImageView? = null
    var queueImage: ImageViewProgress? = null
    /**
     * Non-null only while in state 1; leaving for state 0, 2 or 3 cancels it and drops it, so the
     * next entry into state 1 builds a fresh animation.
     */
    var rotationAnimation: RotateAnimation? = null
    /**
     * Starts at -1 so the first setState with any real code passes the equality check; unknown
     * codes are stored but match no branch.
     */
    private var state = -1
    /**
     * Applied through an SRC_IN colour filter to every state drawable and to the label text; white
     * unless the LoadingIndicator_tint attribute or setTintColor sets it.
     */
    private var tintColor = Color.WHITE

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        initView(context, attrs)
    }

    fun initView(context: Context, attrs: AttributeSet?) {
        // Inflating with this as root but not attached gives RelativeLayout params, which the cast
        // below relies on before CENTER_IN_PARENT is added.
        val rootView =
            LayoutInflater.from(context).inflate(R.layout.layout_loading_indicator, this, false)
        val layoutParams = rootView.layoutParams as LayoutParams
        layoutParams.addRule(CENTER_IN_PARENT)
        this.addView(rootView, layoutParams)

        stateLabel = rootView.findViewById(R.id.state_label)
        queueImage = rootView.findViewById(R.id.queue_image)
        stateImage = rootView.findViewById(R.id.state_image)
        // Matches the description state 0 sets, so it reads correctly before any setState call.
        contentDescription = context.getString(R.string.action_download)

        // Without XML attributes the tint stays white.
        attrs ?: return
        context.obtainStyledAttributes(attrs, R.styleable.LoadingIndicator, 0, 0).apply {
            for (i in 0 until indexCount) {
                val attr = getIndex(i)
                if (attr == R.styleable.LoadingIndicator_tint) {
                    tintColor = getColor(attr, Color.WHITE)
                }
            }
            // The TypedArray must be recycled once the tint is read.
            recycle()
        }
    }

    fun setState(state: Int) {
        if (this.state == state) {
            return
        }
        this.state = state
        // Re-applied on every real state change, so a new tint reaches the label too.
        stateLabel?.setTextColor(tintColor)
        when (this.state) {
            // downloaded
            2 -> {
                contentDescription = context.getString(R.string.book_downloaded)
                rotationAnimation?.cancel()
                rotationAnimation = null

                stateLabel?.visibility = View.GONE

                val drawable = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.my_indicator_local, null
                )
                // mutate keeps the colour filter on this drawable instance instead of on state
                // shared by other uses of the same resource.
                drawable?.mutate()?.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_IN)
                stateImage?.setImageDrawable(drawable)
                // The downloaded state shows no secondary image.
                queueImage?.setImageDrawable(null)
                queueImage?.setState(state)
            }

            // downloading
            1 -> {
                contentDescription = context.getString(R.string.book_downloading)
                stateLabel?.visibility = View.VISIBLE

                val icCircleProgress = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_circle_progress, null
                )
                icCircleProgress?.mutate()?.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_IN)
                stateImage?.setImageDrawable(icCircleProgress)
                queueImage?.setState(state)

                if (rotationAnimation == null) {
                    // Pivots at the centre of stateImage (0.5 of its own width and height).
                    rotationAnimation = RotateAnimation(
                        0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                    ).apply { fillAfter = true }
                    rotationAnimation?.repeatCount = Animation.INFINITE
                    // One full turn every 1750 ms, repeated without end until a later state
                    // cancels it.
                    rotationAnimation?.duration = 1750
                    stateImage?.animation = rotationAnimation
                    rotationAnimation?.start()
                }
            }

            // paused
            3 -> {
                contentDescription = context.getString(R.string.resume_download)
                rotationAnimation?.cancel()
                rotationAnimation = null

                stateLabel?.visibility = View.GONE

                val drawable = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_circle_pause, null
                )
                drawable?.mutate()?.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_IN)
                stateImage?.setImageDrawable(drawable)

                val drawableSmall = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_pause_small, null
                )
                drawableSmall?.mutate()?.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_IN)
                queueImage?.setImageDrawable(drawableSmall)

                queueImage?.setState(state)
            }

            // not downloaded
            0 -> {
                contentDescription = context.getString(R.string.action_download)
                rotationAnimation?.cancel()
                rotationAnimation = null
                // Only this branch resets the view's rotation property back to upright.
                stateImage?.rotation = 0f

                stateLabel?.visibility = View.GONE

                val drawable = ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_download_activated, null
                )
                drawable?.mutate()?.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(tintColor, BlendModeCompat.SRC_IN)
                stateImage?.setImageDrawable(drawable)

                queueImage?.setImageDrawable(null)
                // Same value as the new state here, since this branch only runs for 0.
                queueImage?.setState(0)
            }
        }
        this.invalidate()
    }

    fun setProgress(progress: Int) {
        // Progress is dropped unless downloading, so late updates after a pause or finish leave
        // the views unchanged.
        if (state != 1) {
            return
        }

        stateLabel?.text = resources.getString(R.string.progress_format, progress)
        // progress in percent converted to degrees of the circle
        queueImage?.progressAngle = progress * 3.6f
        // Redraws with the new arc; for example 25 percent gives 90 degrees and 100 gives a full
        // 360.
        queueImage?.invalidate()
    }

    fun setDarkColor(color: Int) {
        // Throws if the inflated layout had no queue_image view.
        queueImage!!.setDarkColor(color)
        setState(state)
    }

    fun setTintColor(color: Int) {
        tintColor = color
        queueImage!!.setTintColor(tintColor)
        // Resetting the stored state to -1 defeats the early return in setState, so every drawable
        // is rebuilt with the new tint.
        val current = state
        state = -1
        setState(current)
    }
}
