/*
 * Wraps a Preferences DataStore with suspend getters and setters addressed by key name. Every read
 * takes the first value from the store's data flow and looks up one key. The numeric and boolean
 * getters retry with another stored type when the first cast fails, then fall back to a default.
 * Writes go through edit and change only the given key.
 */
package app.bookmark

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import app.billing.Logger2
import kotlinx.coroutines.flow.firstOrNull

class PreferenceStore(
    private val context: Context,
    name: String,
) {
    /**
     * The store file is named by the constructor's name. A corrupt file is replaced by empty
     * preferences instead of failing reads.
     */
    val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = lazy { name }.value,
        corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
    )

    /**
     * Null only when the data flow ends without emitting a value.
     */
    suspend fun allKeys(): Set<Preferences.Key<*>>? =
        context.dataStore.data.firstOrNull()?.asMap()?.keys

    suspend fun contains(key: Preferences.Key<*>): Boolean =
        context.dataStore.data.firstOrNull()?.asMap()?.containsKey(key) ?: false

    suspend fun getPreferences(key: Preferences.Key<*>): Any? =
        context.dataStore.data.firstOrNull()?.get(key)

    /**
     * A value stored under this name with another type makes the Boolean cast throw. It is then
     * reread as a long, so 5 gives true and 0 gives false. A missing key or a failed second read
     * gives false.
     */
    suspend fun getBoolean(key: String): Boolean =
        try {
            getPreferences(booleanPreferencesKey(key)) as Boolean?
        } catch (e: Exception) {
            Logger2.logInfo(this, "getBoolean: trying to recover wrong value type for key $key")
            // Older versions may have stored the flag as a long
            val recovered =
                try {
                    (getPreferences(longPreferencesKey(key)) as Long?)?.toInt() ?: 0
                } catch (e2: Exception) {
                    0
                }
            recovered != 0
        } ?: false

    /**
     * If an int read hits a stored long, the long is converted with toInt. A missing key or a
     * second failure returns default.
     */
    suspend fun getInt(
        key: String,
        default: Int,
    ): Int =
        try {
            getPreferences(intPreferencesKey(key)) as Int?
        } catch (e: Exception) {
            Logger2.logInfo(this, "getInt: trying to recover wrong value type for key $key")
            try {
                (getPreferences(longPreferencesKey(key)) as Long?)?.toInt()
            } catch (e2: Exception) {
                null
            }
        } ?: default

    /**
     * The mirror of getInt: a stored int is widened to long, and anything else unreadable returns
     * default.
     */
    suspend fun getLong(
        key: String,
        default: Long,
    ): Long =
        try {
            getPreferences(longPreferencesKey(key)) as Long?
        } catch (e: Exception) {
            Logger2.logInfo(this, "getLong: trying to recover wrong value type for key $key")
            try {
                (getPreferences(intPreferencesKey(key)) as Int?)?.toLong()
            } catch (e2: Exception) {
                null
            }
        } ?: default

    suspend fun <T> putPreferences(
        key: Preferences.Key<T>,
        value: T,
    ) {
        context.dataStore.edit { it[key] = value }
    }

    suspend fun putLong(
        key: Preferences.Key<Long>,
        value: Long?,
    ) {
        // Passing null deletes the key rather than storing a value.
        context.dataStore.edit {
            if (value == null) {
                it.remove(key)
            } else {
                it[key] = value
            }
        }
    }

    suspend fun setInt(
        key: String,
        value: Int,
    ) {
        // This stores an int-typed key, so getLong on the same name succeeds only through its int
        // fallback.
        putPreferences(intPreferencesKey(key), value)
    }

    suspend fun setLong(
        key: String,
        value: Long,
    ) {
        putPreferences(longPreferencesKey(key), value)
    }
}
