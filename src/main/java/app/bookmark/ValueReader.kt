/*
 * Reads one stored progress value for a slot, with mode choosing the key prefix and the value
 * type.
 */
package app.bookmark

import androidx.datastore.preferences.core.stringPreferencesKey

class ValueReader(
    private val keys: ProgressSyncManager,
    private val slot: Int,
    private val mode: Int,
) {
    suspend fun read(): Any? =
        when (mode) {
            0 -> keys.params.getInt(keys.formatPageKey("dp", slot), 0)
            1 -> keys.params.getInt(keys.formatPageKey("pp", slot), 0)
            // Mode 2 is the only string read and returns null when absent. Modes other than 0 to 3
            // read a long.
            2 -> keys.params.getPreferences(stringPreferencesKey(keys.formatPageKey("rp", slot)))
            3 -> keys.params.getInt(keys.formatPageKey("s", slot), 0)
            else -> keys.params.getLong(keys.formatPageKey("lts", slot), 0L)
        }
}
