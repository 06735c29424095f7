package app.ui.fragment

import android.view.View
import android.view.ViewTreeObserver
import app.billing.SubscriptionUtils

class LayoutAdjustListener(private val anchorView: View, private val dialog: TrialDialog) :
    ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        if (anchorView.viewTreeObserver.isAlive) {
            // Runs once: removed on the first pre-draw. The isAlive check avoids calling a dead
            // observer, which throws.
            anchorView.viewTreeObserver.removeOnPreDrawListener(this)
        }

        val binding = dialog.binding
        if (binding != null && binding.overlay.visibility == View.VISIBLE) {
            // Hide the header and recompute the content's top padding from the footer position
            binding.header.visibility = View.GONE
            val rootHeight = binding.root.height
            val footerBottom = binding.footer.y + binding.footer.height
            val contentPaddingTop = binding.contentView.paddingTop
            // Example: root 800 px, footer bottom 700, top padding 50. Available space is 150;
            // subtracting 32 dp (64 px at density 2) leaves a top padding of 86.
            val availableSpace = rootHeight - (footerBottom - contentPaddingTop)
            val newPadding = (availableSpace - SubscriptionUtils.dpToPx(32f, dialog.requireContext())).toInt()
            binding.contentView.setPadding(
                binding.contentView.paddingStart,
                newPadding,
                binding.contentView.paddingEnd,
                binding.contentView.paddingBottom
            )
        } else {
            // Without a visible overlay the header returns and the top padding is reset to 0.
            binding?.header?.visibility = View.VISIBLE
            binding?.contentView?.let {
                it.setPadding(it.paddingStart, 0, it.paddingEnd, it.paddingBottom)
            }
        }
        // Returning true lets the current frame draw.
        return true
    }
}
