/*
 * Holds an optional AdMob error and an optional Yandex ad error.
 */
package app.ads

import com.google.android.gms.ads.AdError
import com.yandex.mobile.ads.common.AdError as YAdError

data class AdWrapperError(val admobError: AdError?, val yandexError: YAdError?)
