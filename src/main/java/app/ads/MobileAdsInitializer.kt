package app.ads

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.yandex.mobile.ads.common.MobileAds as YandexMobileAds

/**
 * Starts the AdMob and Yandex SDKs with the application context. It then sets a test device id in
 * AdMob's request configuration, after initialize has been called.
 */
class MobileAdsInitializer(private val controller: AdsController) {
    fun initialize() {
        MobileAds.initialize(controller.appContext, AdsInitListener())
        YandexMobileAds.initialize(controller.appContext, {})
        MobileAds.setRequestConfiguration(RequestConfiguration.Builder().setTestDeviceIds(listOf("B3EEABB8EE11C2BE770B684D95219ECB")).build())
    }
}
