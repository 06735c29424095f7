/*
 * Three suspend helpers each read an integer counter from source.config, add one (starting from 0
 * when the key is absent) and write it back. The interstitial helper also stores the current epoch
 * milliseconds under "interstitial_day".
 */
package app.ads

import java.util.Date

suspend fun incrementAoavcCounter(source: AdsController) {
    val counter = source.config.getInt("aoavc", 0) + 1
    source.config.setInt("aoavc", counter)
}

suspend fun incrementPfavcCounter(source: AdsController) {
    val counter = source.config.getInt(" pfavc", 0) + 1
    source.config.setInt(" pfavc", counter)
}

suspend fun incrementInterstitialCounter(source: AdsController) {
    source.config.setLong(
        "interstitial_day",
        Date().time)
    val counter = source.config.getInt("interstitial_counter", 0) + 1
    source.config.setInt("interstitial_counter", counter)
}
