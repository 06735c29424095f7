/*
 * Supplies the views a ViewSwitcher swaps between, inflating a fresh description label each time
 * it asks.
 */
package app.book

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher
import app.billing.LinkSpans
import com.zenvivex.mirelia.R

class TextViewFactory(val inflater: LayoutInflater, val container: ViewGroup?) : ViewSwitcher.ViewFactory {
    override fun makeView(): View {
        // attachToRoot is false so the ViewSwitcher adds the view itself. The cast requires the
        // layout's root to be a TextView, and the movement method makes its link spans respond to
        // touch.
        val inflate: View = inflater.inflate(R.layout.description_label, container, false)
        val textView: TextView = inflate as TextView
        textView.movementMethod = LinkSpans.LinkTouchMovementMethod.instance
        return textView
    }
}
