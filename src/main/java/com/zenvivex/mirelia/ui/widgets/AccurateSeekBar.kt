/*
 * Gives a seek bar finer control when the finger drags far above or below it. Near the bar, touch
 * events pass through unchanged. Farther away, the horizontal movement since the previous event is
 * divided by a step factor and added to a running corrected x. A copy of the event, with every
 * pointer's x set to that value, goes to the base seek bar and is then recycled.
 */
package com.zenvivex.mirelia.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar
import com.zenvivex.mirelia.infrastructure.utils.Logger
import kotlin.math.abs

class AccurateSeekBar : AppCompatSeekBar {
    /**
     * Raw x of the previous touch event, used to measure each event's horizontal movement.
     */
    private var lastXPosition = 0f
    /**
     * Accumulated slowed-down x; reset to the previous raw x whenever the finger is back in the
     * near band.
     */
    private var lastXPositionCorrected = 0f

    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(
        context!!, attrs
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!, attrs, defStyleAttr
    )

    /**
     * Copies every pointer's coordinates but forces x to coordX, so all pointers report the
     * corrected position.
     */
    private fun copyPointerCoords(event: MotionEvent, coordX: Float):
            Array<MotionEvent.PointerCoords?> {
        val pointerCoords =
            arrayOfNulls<MotionEvent.PointerCoords>(event.pointerCount)
        for (i in 0 until event.pointerCount) {
            val coords = MotionEvent.PointerCoords()
            event.getPointerCoords(i, coords)
            pointerCoords[i] = coords
            coords.x = coordX
        }
        return pointerCoords
    }

    private fun copyPointerProperties(
        event: MotionEvent
    ): Array<MotionEvent.PointerProperties?> {
        val properties = arrayOfNulls<MotionEvent.PointerProperties>(event.pointerCount)
        for (i in 0 until event.pointerCount) {
            val pointerProperties = MotionEvent.PointerProperties()
            event.getPointerProperties(i, pointerProperties)
            properties[i] = pointerProperties
        }
        return properties
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var sendEvent = event

        // Near band: within twice the bar height, the event is sent unchanged.
        if (abs(event.y) < (height * 2)) {
            lastXPositionCorrected = lastXPosition
        } else {
            // The further the finger is from the bar vertically, the finer the seek step
            val deltaX = event.x - lastXPosition
            var factor: Float = abs(event.y) / height
            if (factor < 2.0f) {
                factor = 2.0f
            } else if (factor < 4.0f) {
                factor = 4.0f
            } else if (factor < 8.0f) {
                factor = 8.0f
            } else {
                // Beyond eight heights, the factor is max per pixel of width, never below 8.
                factor = max / width.toFloat()
                if (factor < 8.0f) {
                    factor = 8.0f
                }
            }
            // Example: height 40 and y 120 give 3, raised to factor 4, so a 20 px move advances
            // the corrected x by 5.
            lastXPositionCorrected += deltaX / factor
            sendEvent = MotionEvent.obtain(
                event.downTime,
                event.eventTime,
                event.action,
                event.pointerCount,
                copyPointerProperties(event),
                copyPointerCoords(event, lastXPositionCorrected),
                event.metaState,
                event.buttonState,
                event.xPrecision,
                event.yPrecision,
                event.deviceId,
                event.edgeFlags,
                event.source,
                event.flags)
            Logger.log(this, "new event: $sendEvent")
        }
        lastXPosition = event.x

        val handled = super.onTouchEvent(sendEvent)
        // Only the event obtained here is recycled; the caller still owns the original.
        if (sendEvent !== event) {
            sendEvent.recycle()
        }
        return handled
    }
}
