/*
 * Ad layout listener that reports itself dismissible and hides the layout by setting it GONE; a
 * null layout is ignored.
 */
package com.zenvivex.mirelia.ui.reader

import android.view.View
import android.widget.FrameLayout
import com.zenvivex.mirelia.infrastructure.ads.AdsManager

class LayoutHidingAdListener(
    private val layout: FrameLayout?,
) : AdsManager.AdLayoutListener {
    override val isDismissible: Boolean = true

    override fun hideLayout() {
        layout?.visibility = View.GONE
    }
}
