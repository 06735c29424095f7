/*
 * Wraps one Jetpack DataStore preferences file chosen by name. Each read takes the first snapshot
 * of the data flow and falls back to the given default when the key is absent. Each write goes
 * through edit. Objects created for the same file share one cached DataStore, so several AppParams
 * with one name can coexist. Int and long values use separately typed keys.
 */
package app.config

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.first

/**
 * One named preferences store ("ads", "promo", "books_manager", "free_time_button",
 * "reader_progress_manager"): counters, timestamps and the free listening time.
 */
class AppParams(context: Context, name: String) {
    /**
     * The file path is resolved from the application context, so any context of the app yields the
     * same path and therefore the same cached store.
     */
    private val store: DataStore<Preferences> = storeFor(context.applicationContext, name)

    /**
     * first() suspends until the store has loaded, then returns the current values.
     */
    suspend fun getInt(key: String, default: Int): Int = store.data.first()[intPreferencesKey(key)] ?: default

    suspend fun getLong(key: String, default: Long): Long = store.data.first()[longPreferencesKey(key)] ?: default

    suspend fun putInt(key: String, value: Int) {
        store.edit { it[intPreferencesKey(key)] = value }
    }

    suspend fun setInt(key: String, value: Int) = putInt(key, value)

    suspend fun setLong(key: String, value: Long) {
        store.edit { it[longPreferencesKey(key)] = value }
    }

    /**
     * Free listening time left, in seconds ("ftl").
     */
    suspend fun getFreeSeconds(): Int = getInt("ftl", 0)

    /**
     * Before any write, getFreeSeconds returns 0. After setFreeSeconds(300) it returns 300.
     */
    suspend fun setFreeSeconds(seconds: Int) = putInt("ftl", seconds)

    companion object {
        // DataStore allows one active instance per file in a process.
        private val stores = HashMap<String, DataStore<Preferences>>()

        // Synchronized so that two threads asking first for the same file cannot create two
        // DataStores for it. The HashMap is not otherwise guarded.
        @Synchronized
        private fun storeFor(context: Context, name: String): DataStore<Preferences> {
            val file = context.preferencesDataStoreFile(name)
            // Keyed by absolute path, so any names that resolve to one file share a store.
            return stores.getOrPut(file.absolutePath) {
                PreferenceDataStoreFactory.create { file }
            }
        }
    }
}
