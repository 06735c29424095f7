package app.bookmark

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Applies one edit to [MutablePreferences].
 *
 * Kinds 0 and 1 store [value] under [key], or remove [key] when [value] is null;
 * any other kind stores [value] only when [key] has no value yet.
 *
 * @param kind Selects the edit.
 */
class PreferenceUpdateJob2(private val kind: Int,
    private val value: Any?,
    private val key: Preferences.Key<Any?>) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        when (kind) {
            // Kinds 0 and 1 do the same edit. A null value removes the key rather than storing
            // null.
            0 -> {
                if (value == null) {
                    preferences.remove(key)
                } else {
                    preferences[key] = value
                }
            }
            1 -> {
                if (value == null) {
                    preferences.remove(key)
                } else {
                    preferences[key] = value
                }
            }
            else -> {
                // An existing value is never overwritten, so repeated runs keep the first stored
                // value.
                if (preferences[key] == null) {
                    preferences[key] = value
                }
            }
        }
    }
}
