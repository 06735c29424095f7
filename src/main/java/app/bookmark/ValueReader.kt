package app.bookmark

import androidx.datastore.preferences.core.stringPreferencesKey

class ValueReader(
    private val keys: ProgressSyncManager,
    private val slot: Int,
    private val mode: Int,
) {
    suspend fun read(): Any? =
        when (mode) {
            // Modes 0 to 3 read ints (0 if absent) or a raw string (null if absent); any other
            // mode reads the long "lts" value.
            0 -> keys.store.getInt(keys.formatPageKey("dp", slot), 0)
            1 -> keys.store.getInt(keys.formatPageKey("pp", slot), 0)
            2 -> keys.store.getPreferences(stringPreferencesKey(keys.formatPageKey("rp", slot)))
            3 -> keys.store.getInt(keys.formatPageKey("s", slot), 0)
            else -> keys.store.getLong(keys.formatPageKey("lts", slot), 0L)
        }
}
