/*
 * A clickable text span that opens its route when tapped, or hands the route to a listener
 * instead. Its text color follows the pressed flag, and it is never underlined.
 */
package app.billing

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import com.zenvivex.mirelia.MireliaApplication

class RouteClickableSpan(
    val route: String,
    val color: Int,
    val clickColor: Int,
    val linkListener: MessageLogger?
) : ClickableSpan() {
    /**
     * Nothing in this class changes it, and updateDrawState reads it to choose clickColor over
     * color.
     */
    var isPressed = false

    override fun onClick(tv: View) {
        if (linkListener != null) {
            linkListener.log(route)
            return
        }
        // With no main activity, the click does nothing.
        MireliaApplication.getMainActivity()?.routeTo(route, "description_click")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.setColor(if (isPressed) clickColor else color)
        ds.setUnderlineText(false)
    }
}
