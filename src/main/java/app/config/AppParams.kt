package app.config

import android.content.Context
import app.bookmark.PreferenceStore

/**
 * One named preferences store ("ads", "promo", "books_manager", "free_time_button",
 * "reader_progress_manager"): counters, timestamps and the free listening time. The store itself is
 * the app's named [PreferenceStore], so the classes that take one (ProgressSyncManager,
 * SubscriptionRepository, SyncCoordinator) get these.
 */
class AppParams(context: Context, name: String) : PreferenceStore(context.applicationContext, name) {
    suspend fun putInt(key: String, value: Int) = setInt(key, value)

    /**
     * Free listening time left, in seconds ("ftl").
     */
    suspend fun getFreeSeconds(): Int = getInt("ftl", 0)

    suspend fun setFreeSeconds(seconds: Int) = setInt("ftl", seconds)
}
