package common

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Gives a view a round outline of the given diameter, so clipToOutline shows it as a circle.
 */
class OutlineProvider(private val diameter: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setOval(0, 0, diameter.toInt(), diameter.toInt())
    }
}
