package app.ui.viewholders

import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import databinding.AdsTimerBinding

class DescriptionViewHolder(
    val binding: AdsTimerBinding,
) : RecyclerView.ViewHolder(binding.rootView as ConstraintLayout) {
    var text: CharSequence? = null
    var textShown = false

    init {
        val descriptionText = binding.textSwitcher as TextSwitcher
        // setFactory builds the switcher's two TextViews at once, so the factory can only use
        // fields of this holder that are already set.
        descriptionText.setFactory(DescriptionViewFactory(this))
        // Fade in and fade out make each text change cross-fade.
        descriptionText.inAnimation = AnimationUtils.loadAnimation(itemView.context,
            android.R.anim.fade_in)
        descriptionText.outAnimation = AnimationUtils.loadAnimation(itemView.context,
            android.R.anim.fade_out)
    }
}
