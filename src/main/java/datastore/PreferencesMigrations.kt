/*
 * Builds the SharedPreferences-to-DataStore migration, which decides whether to run from the
 * shared keysToMigrate set and delegates the copying to PreferencesMigration.
 */
package datastore

import android.content.Context
import androidx.datastore.migrations.SharedPreferencesMigration
import androidx.datastore.migrations.SharedPreferencesView
import androidx.datastore.preferences.core.Preferences

object PreferencesMigrations {
    /**
     * Keys checked to decide whether the migration still has to run.
     */
    val keysToMigrate: MutableSet<String> = mutableSetOf()

    fun createMigration(
            context: Context,
            sharedPreferencesName: String,
    ): SharedPreferencesMigration<Preferences> {
        // The migration runs when keysToMigrate is empty or when any listed key is still missing
        // from the current data. For example, with {a, b} and only a stored, it runs.
        return SharedPreferencesMigration(
                context = context,
                sharedPreferencesName = sharedPreferencesName,
                shouldRunMigration = { currentData: Preferences ->
                    val existingKeys = currentData.asMap().keys.map { it.name }
                    keysToMigrate.isEmpty() || keysToMigrate.any { it !in existingKeys }
                },
                migrate = { sharedPrefs: SharedPreferencesView, currentDataPrefs: Preferences ->
                    PreferencesMigration.migrate(sharedPrefs, currentDataPrefs)
                },
        )
    }
}
