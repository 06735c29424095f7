/*
 * Suspend extensions on MainActivity, each carrying out one startup or resume step by calling one
 * of the activity's components. They can only be called from a coroutine.
 */
package app.ui.callbacks

import app.billing.ContentType
import com.zenvivex.mirelia.ui.MainActivity
import java.util.Date

suspend fun MainActivity.cancelDownloadsOnStart() {
    downloadedBooksDataSource.cancelAllDownloads()
}

suspend fun MainActivity.syncAllOnStart() {
    booksManager.syncAll()
}

suspend fun MainActivity.recordFirstRunTimestamp() {
    val prefs = prefUtils
    val time = Date().time
    // Stores the current time, in milliseconds since the epoch, under "first_run_timestamp" on
    // every call.
    prefs.setLong(time, "first_run_timestamp")
}

suspend fun MainActivity.syncFavoritesOnStart() {
    favoritesDataSource.syncFavorites(ContentType.ANY)
}

suspend fun MainActivity.loadProfileOnStart() {
    user.loadProfileSettings()
}

suspend fun MainActivity.loadSubscriptionsOnStart() {
    val subscriptionsResult =
        apiInterface.getSubscriptions()
    // appConfig.subscriptions changes only if the call succeeds, the response reports success and
    // the list is non-null and non-empty. Otherwise the old value stays.
    if (subscriptionsResult.isSuccess) {
        val subscriptionsResponse = subscriptionsResult.getOrNull()
        if (subscriptionsResponse?.isSuccess() == true) {
            subscriptionsResponse.subscriptions?.takeIf { it.isNotEmpty() }?.let {
                appConfig.subscriptions = it
            }
        }
    }
}

suspend fun MainActivity.uploadCachedAdRecordsOnStart() {
    adsManager.sendCachedRecords()
}

suspend fun MainActivity.updateAppResumeSubscription() {
    user.updateRemoteSubscriptionStatus("app_resume")
}
