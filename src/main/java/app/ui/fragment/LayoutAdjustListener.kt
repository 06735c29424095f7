/*
 * Runs once before the next draw and then adjusts the trial dialog's scroll layout. It unregisters
 * itself on its first call. When the terms label is visible, it hides the stretch stub and sets
 * the content's top padding so the content fills the scroll view, leaving 32dp. Otherwise it
 * restores the stub and resets the top padding to 0.
 */
package app.ui.fragment

import android.view.View
import android.view.ViewTreeObserver
import app.billing.SubscriptionUtils

class LayoutAdjustListener(private val anchorView: View, private val dialog: TrialDialog) :
    ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removing a listener through an observer that is no longer alive throws, so the check
        // comes first.
        if (anchorView.viewTreeObserver.isAlive) {
            anchorView.viewTreeObserver.removeOnPreDrawListener(this)
        }

        val binding = dialog.binding
        if (binding != null && binding.termsLabel.visibility == View.VISIBLE) {
            // Hide the stretch stub and recompute the content's top padding from the terms button position
            binding.stubStretch.visibility = View.GONE
            val rootHeight = binding.scrollView.height
            // termsButton.y is in its parent's coordinates, so this is the button's bottom edge
            // measured from the top of its container.
            val footerBottom = binding.termsButton.y + binding.termsButton.height
            val contentPaddingTop = binding.scrollContentContainer.paddingTop
            // Example: scroll view 1000px, terms button bottom at 900px, top padding 100px, so the
            // content occupies 800px and 200px are left over.
            val availableSpace = rootHeight - (footerBottom - contentPaddingTop)
            // Continuing the example at density 2, 32dp is 64px, so the new top padding is 200 -
            // 64 = 136px; toInt drops any fraction.
            val newPadding = (availableSpace - SubscriptionUtils.dpToPx(32f, dialog.requireContext())).toInt()
            binding.scrollContentContainer.setPadding(
                binding.scrollContentContainer.paddingStart,
                newPadding,
                binding.scrollContentContainer.paddingEnd,
                binding.scrollContentContainer.paddingBottom
            )
        } else {
            // Without the terms label the stretch stub returns and the top padding is reset to 0.
            binding?.stubStretch?.visibility = View.VISIBLE
            binding?.scrollContentContainer?.let {
                it.setPadding(it.paddingStart, 0, it.paddingEnd, it.paddingBottom)
            }
        }
        // Returning true lets the current frame draw with the padding just set.
        return true
    }
}
