/*
 * Chooses a myTarget banner size from parsed mediation data, preferring the server width and
 * height when both exist and otherwise the local pair. A pair with a null or a dimension beyond
 * the screen gives null. A pair that fits maps to a fixed size when it matches one exactly, or to
 * an orientation-based size when its height is at least 50.
 */
package com.yandex.mobile.ads.mediation.banner

import android.content.Context
import com.my.target.ads.MyTargetView
import com.yandex.mobile.ads.mediation.base.MyTargetMediationDataParser
import com.yandex.mobile.ads.mediation.base.MyTargetScreenSizeProvider

@Suppress("ReturnCount")
class MyTargetAdSizeConfigurator {

    /**
     * Created here rather than passed in, so screen bounds always come from this provider.
     */
    private val myTargetScreenSizeProvider = MyTargetScreenSizeProvider()

    private fun configureAdSize(context: Context, width: Int?, height: Int?): MyTargetView.AdSize? =
        if (width == null || height == null || !isAdInScreenBounds(context, width, height)) {
            null
        } else {
            calculateAdSize(context, width, height)
        }

    private fun isAdInScreenBounds(context: Context, width: Int, height: Int): Boolean {
        val screenWidth = myTargetScreenSizeProvider.getScreenWidth(context)
        val screenHeight = myTargetScreenSizeProvider.getScreenHeight(context)
        return width <= screenWidth && height <= screenHeight
    }

    /**
     * A server width with no server height makes the whole local pair be used; the two sources are
     * never combined.
     */
    fun calculateAdSize(context: Context, mediationDataParser: MyTargetMediationDataParser): MyTargetView.AdSize? {
        val serverWidth = mediationDataParser.parseServerAdWidth()
        val serverHeight = mediationDataParser.parseServerAdHeight()
        val localWidth = mediationDataParser.parseLocalAdWidth()
        val localHeight = mediationDataParser.parseLocalAdHeight()
        return if (shouldUseServerAdSize(serverWidth, serverHeight)) {
            configureAdSize(context, serverWidth, serverHeight)
        } else {
            configureAdSize(context, localWidth, localHeight)
        }
    }

    /**
     * Exact fixed sizes are checked first, so 320x50 gives ADSIZE_320x50 rather than an adaptive
     * size. A 400x60 pair falls through to getAdSizeForCurrentOrientation, and 400x40 returns
     * null.
     */
    private fun calculateAdSize(context: Context, width: Int, height: Int) =
        when {
            width == BANNER_WIDTH_728 && height == BANNER_HEIGHT_90 -> MyTargetView.AdSize.ADSIZE_728x90
            width == BANNER_WIDTH_320 && height == BANNER_HEIGHT_50 -> MyTargetView.AdSize.ADSIZE_320x50
            width == BANNER_WIDTH_300 && height == BANNER_HEIGHT_250 -> MyTargetView.AdSize.ADSIZE_300x250
            height >= MIN_BANNER_HEIGHT -> MyTargetView.AdSize.getAdSizeForCurrentOrientation(width, height, context)
            else -> null
        }

    private fun shouldUseServerAdSize(serverWidth: Int?, serverHeight: Int?) =
        serverWidth != null && serverHeight != null

    companion object {
        private const val MIN_BANNER_HEIGHT = 50
        private const val BANNER_WIDTH_320 = 320
        private const val BANNER_HEIGHT_50 = 50
        private const val BANNER_WIDTH_300 = 300
        private const val BANNER_HEIGHT_250 = 250
        private const val BANNER_WIDTH_728 = 728
        private const val BANNER_HEIGHT_90 = 90
    }
}
