package app.player.listener

import android.view.View
import app.billing.SubscriptionUtils
import app.ui.fragment.DownloadDialog
import app.ui.binding.DownloadDialogBinding

/**
 * One listener serves several view kinds; viewType picks the branch, and view must be the type
 * that branch casts to, or the cast throws ClassCastException.
 */
class LayoutChangeListener(
    val viewType: Int,
    val view: Any
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view1: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        when (viewType) {
            // The optimizer had merged library layout listeners into this class as further kinds
            // (the media player controls' settings popup, the carousel layout manager); only the
            // app's listener stays.
            4 -> {
                val current = view as DownloadDialog
                if(current.binding?.anchorView?.visibility==View.VISIBLE){
                    current.binding?.toggleView?.visibility=View.GONE

                    // Space below the content, not counting the padding already applied. With
                    // container 2000, content y 1200, height 500 and top padding 100, this gives
                    // 400, before 32dp is taken off.
                    val i =current.binding!!.containerView.height -(current.binding!!.contentView.y+current.binding!!.contentView.height - current.binding!!.paddedView.paddingTop)
                    current.binding!!.paddedView.setPadding(current.binding!!.paddedView.paddingStart,(i-SubscriptionUtils.dpToPx(32f,current.requireContext())).toInt(),current.binding!!.paddedView.paddingEnd,
                        current.binding?.paddedView?.paddingBottom?:0)
                }else{
                    current.binding?.toggleView?.visibility= View.VISIBLE
                    current.binding?.paddedView?.setPadding(current.binding!!.paddedView.paddingStart,0,current.binding!!.paddedView.paddingEnd,
                        current.binding?.paddedView?.paddingBottom?:0)
                }
            }
            else -> Unit
        }
    }

}

// The download dialog's views under the roles the layout branch gives them: with the terms label
// shown, the stretch stub hides and the content's top padding makes the terms button end 32dp
// above the scroll view's bottom.
private val DownloadDialogBinding.anchorView get() = termsLabel
private val DownloadDialogBinding.toggleView get() = stubStretch
private val DownloadDialogBinding.containerView get() = scrollView
private val DownloadDialogBinding.contentView get() = termsButton
private val DownloadDialogBinding.paddedView get() = scrollContentContainer
