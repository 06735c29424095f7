/*
 * Creates the TextView children that the description TextSwitcher swaps between, inflated from
 * description_label with links made tappable.
 */
package app.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import app.billing.LinkSpans
import com.zenvivex.mirelia.R

class DescriptionViewFactory(
    val holder: DescriptionViewHolder,
) : ViewSwitcher.ViewFactory {
    override fun makeView(): View {
        // Inflated with the switcher as parent for layout params but not attached, because the
        // switcher adds the view itself.
        val textView = LayoutInflater.from(holder.itemView.context)
            .inflate(
                R.layout.description_label,
                holder.binding.description as TextSwitcher,
                false,
            ) as TextView
        textView.movementMethod = LinkSpans.LinkTouchMovementMethod.instance
        return textView
    }
}
