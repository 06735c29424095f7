package app.player.listener

import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerControlView
import app.billing.SubscriptionUtils
import app.ui.fragment.DownloadDialog
import app.runnables.TaskDispatcher
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.navigation.NavigationBarItemView
import com.monetization.ads.nativeads.view.pager.MultiBannerControlsContainer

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
            0        -> {
                val current = view as PlayerControlView
                val margin  = current.t
                val popup   = current.s

                // Only a size change counts; a view that moves but keeps its size is skipped.
                val widthChanged  = (right - left) != (oldRight - oldLeft)
                val heightChanged = (bottom - top) != (oldBottom - oldTop)

                if (widthChanged || heightChanged) {
                    if (popup.isShowing) {
                        current.u()

                        // Keeps the popup's right edge margin in from this view's right edge,
                        // lifted above the anchor. With width 1080, popup 400x300 and margin 16: x
                        // = 664, y = -316.
                        val offsetX = current.width - popup.width - margin
                        val offsetY = -popup.height - margin

                        // -1 for width and height leaves the popup's current size unchanged.
                        popup.update(view1, offsetX, offsetY, -1, -1)
                    }
                }
            }
            1        -> {
                val current = view as OverlayLayoutHelper
                val activityContentWidth =
                    current.rootView.width - current.rootView.paddingLeft - current.rootView.paddingRight
                val activityContentHeight =
                    current.rootView.height - current.rootView.paddingBottom - current.rootView.paddingTop

                val topView = current.topView
                val i = OverlayLayoutHelper.widthWithMargins(topView)
                val paddingHorizontal = if (topView == null) {
                    0
                } else {
                    topView.paddingLeft + topView.paddingRight
                }
                val topContentWidth = i - paddingHorizontal
                val topContentHeight = if (topView == null) {
                    0
                } else {
                    val height = topView.height
                    val params = topView.layoutParams
                    // Margins only count when the layout params carry them
                    if (params is ViewGroup.MarginLayoutParams) {
                        height + params.topMargin + params.bottomMargin
                    } else {
                        height
                    }
                }
                val paddingVertical = if (topView == null) {
                    0
                } else {
                    topView.paddingTop + topView.paddingBottom
                }
                val topContentHeight1 = topContentHeight - paddingVertical
                val bottomContentWidth = OverlayLayoutHelper.widthWithMargins(current.leftView)
                val bottomLeftSpace =
                    bottomContentWidth + OverlayLayoutHelper.widthWithMargins(current.rightView)
                val straightContentWidth = topContentWidth.coerceAtLeast(bottomLeftSpace)
                val barView = current.barView
                val straightContentHeight = if (barView == null) {
                    0
                } else {
                    val height = barView.height
                    val params = barView.layoutParams
                    if (params is ViewGroup.MarginLayoutParams) {
                        height + params.topMargin + params.bottomMargin
                    } else {
                        height
                    }
                }
                // Vertical when the width cannot hold the wider of the top row or the left plus
                // right views, or the height cannot hold two bars plus the top content. With a 56
                // bar and 100 top content, a height of 212 or less forces vertical.
                val alwaysVertical =
                    activityContentWidth <= straightContentWidth || activityContentHeight <= straightContentHeight * 2 + topContentHeight1
                // Posts only when the mode flips, so repeated layouts with no change queue
                // nothing.
                if (current.alwaysVertical != alwaysVertical) {
                    current.alwaysVertical = alwaysVertical
                    view1.post(LayoutActionRunnable(current, 1))
                }
                // Width changes are handled only in the non-vertical mode.
                if (((right - left) != (oldRight - oldLeft)) && !current.alwaysVertical) {
                    view1.post(LayoutActionRunnable(current, 2))
                }
            }
            2     -> NavigationBarItemView.a(
                view as NavigationBarItemView,
                left,
                top,
                right,
                bottom
            )
            3 -> MultiBannerControlsContainer.b(
                view as MultiBannerControlsContainer,
                view1, left, top, right, bottom,
                oldLeft, oldTop, oldRight, oldBottom
            )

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
            else        -> {
                val current = view as CarouselLayoutManager

                val widthChanged  = (right - left) != (oldRight - oldLeft)
                val heightChanged = (bottom - top) != (oldBottom - oldTop)

                if (widthChanged || heightChanged) {
                    // Posted so the work runs after this layout pass ends.
                    view1.post(TaskDispatcher(4, current))
                }
            }
        }
    }

}
