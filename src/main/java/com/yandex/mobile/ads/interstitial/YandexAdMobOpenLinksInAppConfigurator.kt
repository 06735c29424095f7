/*
 * Copies the given flag straight onto the interstitial ad's shouldOpenLinksInApp property, with no
 * other logic.
 */
package com.yandex.mobile.ads.interstitial

internal class YandexAdMobOpenLinksInAppConfigurator {

    fun configureOpenLinksInApp(interstitialAd: InterstitialAd, shouldOpenLinksInApp: Boolean) {
        interstitialAd.shouldOpenLinksInApp = shouldOpenLinksInApp
    }
}
