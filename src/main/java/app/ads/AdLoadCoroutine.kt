/*
 * Suspend extension functions on AdsController that seed ad timing values in its config, forward
 * the user's ads model into status updates, and trigger delayed rewarded-ad display and
 * pending-record sending.
 */
package app.ads

import com.google.android.gms.internal.measurement.x5_2
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

suspend fun AdsController.loadFirstLaunchTimes() {
    val firstShowKey = x5_2.k("fsut")
    val dayLength = TimeUnit.DAYS.toMillis(1)
    // The first-show time is set one day ahead, while the next three times are written one
    // millisecond in the past.
    val firstShowTime = System.currentTimeMillis() + dayLength
    config.writeLong(firstShowKey, firstShowTime)
    val initialKey = x5_2.k("iat")
    val pastTime = System.currentTimeMillis() - 1
    config.writeLong(initialKey, pastTime)
    val rewardKey = x5_2.k("rat")
    val pastTime2 = System.currentTimeMillis() - 1
    config.writeLong(rewardKey, pastTime2)
    val appOpenKey = x5_2.k("aoat")
    val pastTime3 = System.currentTimeMillis() - 1
    config.writeLong(appOpenKey, pastTime3)
    val firstCheckKey = x5_2.j("ftl")
    val exists = config.containsKey(firstCheckKey)
    // The 900-second reward is set only when this key is not yet present in config.
    if (!exists) {
        setRewardSeconds(900)
    }
}

suspend fun AdsController.collectAdsModel() {
    val flow = user.getAdsModel()
    // collect suspends until the flow completes, so this call doesn't return while the model keeps
    // emitting.
    flow.collect { value ->
        updateAdsStatusAsync(value)
    }
}

suspend fun AdsController.readFtlInt(): Int {
    val key = "ftl"
    val result = config.getInt(key, 0)
    return result
}

suspend fun AdsController.updateListenedSeconds() {
    val key = "ads_listened_seconds"
    user.updateRemoteSubscriptionStatus(key)
}

suspend fun AdsController.showAdAfterDelay() {
    val delayMillis = 500L
    delay(delayMillis)
    val adType = activeType
    val showLoading = false
    showRewardedAd(adType, showLoading)
}

suspend fun AdsController.sendPendingRecordWhenIdle() {
    sendPendingRecord()
}
