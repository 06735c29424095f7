/*
 * Merges values from a SharedPreferences view into existing Preferences without overwriting keys
 * that already exist. Each value's runtime type picks the typed key it is stored under.
 */
package datastore

import androidx.datastore.migrations.SharedPreferencesView
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

/**
 * Copies shared preference values that are not present yet into the Preferences data.
 */
internal object PreferencesMigration {

    @Suppress("UNCHECKED_CAST")
    suspend fun migrate(sharedPrefs: SharedPreferencesView, currentData: Preferences): Preferences {
        // getAll() only returns the keys selected for migration.
        val filteredMap = sharedPrefs.getAll()

        // Migrate all stringSet values to an immutable copy.
        val migratedMutablePrefMap = filteredMap.map { mapEntry ->
            when (mapEntry.value) {
                is Set<*> -> mapEntry.key to (mapEntry.value as Set<*>).toSet()
                else -> mapEntry.key to mapEntry.value
            }
        }.toMap()

        // Filter map to see if the value has already been migrated.
        val preexistingPrefs =
                currentData.asMap().entries.map { pref -> pref.key.name }
        // Keys already present in currentData are skipped, so running the migration again cannot
        // overwrite newer values.
        val filteredMigratedMutablePrefMap = migratedMutablePrefMap.filterNot { m ->
            preexistingPrefs.contains(m.key)
        }

        // Transform Map<String, Any> -> Preferences.
        val mutablePrefs = currentData.toMutablePreferences()
        // A value of any type not listed below is skipped and never copied.
        filteredMigratedMutablePrefMap.forEach { entry ->
            when (val value = entry.value) {
                is Boolean -> {
                    mutablePrefs[booleanPreferencesKey(entry.key)] = value
                }
                is Float -> {
                    mutablePrefs[floatPreferencesKey(entry.key)] = value
                }
                is Int -> {
                    mutablePrefs[intPreferencesKey(entry.key)] = value
                }
                is Long -> {
                    mutablePrefs[longPreferencesKey(entry.key)] = value
                }
                is String -> {
                    mutablePrefs[stringPreferencesKey(entry.key)] = value
                }
                is Set<*> -> {
                    // The cast is unchecked. Elements are assumed to be Strings, since that is the
                    // only set type SharedPreferences stores.
                    mutablePrefs[stringSetPreferencesKey(entry.key)] = value as Set<String>
                }
            }
        }

        // The result is an immutable copy that keeps every original entry plus the newly migrated
        // ones.
        return mutablePrefs.toPreferences()
    }
}
