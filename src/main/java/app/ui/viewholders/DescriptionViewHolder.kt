/*
 * Holds the author description row and prepares its TextSwitcher: a view factory to supply the
 * text views and fade animations for switching text.
 */
package app.ui.viewholders

import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.databinding.ViewAuthorInfoBinding

class DescriptionViewHolder(
    val binding: ViewAuthorInfoBinding,
) : RecyclerView.ViewHolder(binding.root as ConstraintLayout) {
    var text: CharSequence? = null
    var textShown = false

    init {
        val descriptionText = binding.description as TextSwitcher
        // The factory has to be set before any text is switched; the switcher calls it for its two
        // child views.
        descriptionText.setFactory(DescriptionViewFactory(this))
        // Both animations run together when the text changes, fading the old label out and the new
        // one in.
        descriptionText.inAnimation = AnimationUtils.loadAnimation(itemView.context,
            android.R.anim.fade_in)
        descriptionText.outAnimation = AnimationUtils.loadAnimation(itemView.context,
            android.R.anim.fade_out)
    }
}
