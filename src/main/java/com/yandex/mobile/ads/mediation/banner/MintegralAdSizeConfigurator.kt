/*
 * Picks an inline banner size from parsed mediation data. The server width and height win when
 * both are present; otherwise the local pair is used. The chosen pair becomes AdSize.inlineSize
 * only if both values are non-null and fit within the screen width and height the provider
 * reports.
 */
package com.yandex.mobile.ads.mediation.banner

import android.content.Context
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.mediation.base.MintegralMediationDataParser
import com.yandex.mobile.ads.mediation.base.MintegralScreenSizeProvider

@Suppress("ReturnCount")
class MintegralAdSizeConfigurator @JvmOverloads constructor(
    private val mintegralScreenSizeProvider: MintegralScreenSizeProvider = MintegralScreenSizeProvider()
) {
    /**
     * A null dimension or one larger than the screen yields null, so callers must handle having no
     * size.
     */
    private fun configureAdSize(context: Context, width: Int?, height: Int?): AdSize? =
        if (width == null || height == null || !isAdInScreenBounds(context, width, height)) {
            null
        } else {
            AdSize.inlineSize(width, height)
        }

    private fun isAdInScreenBounds(context: Context, width: Int, height: Int): Boolean {
        val screenWidth = mintegralScreenSizeProvider.getScreenWidth(context)
        val screenHeight = mintegralScreenSizeProvider.getScreenHeight(context)
        return width <= screenWidth && height <= screenHeight
    }

    /**
     * Server and local values are never mixed: with server 320 and no server height, the local
     * pair is used whole, and with server 320x50 the local values are ignored.
     */
    fun calculateAdSize(context: Context, mediationDataParser: MintegralMediationDataParser): AdSize? {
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

    private fun shouldUseServerAdSize(serverWidth: Int?, serverHeight: Int?): Boolean =
        serverWidth != null && serverHeight != null
}
