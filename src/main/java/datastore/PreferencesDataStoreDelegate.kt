/*
 * Supplies a Preferences DataStore as a read-only property on Context. The store is built on first
 * read from the application context, using the given corruption handler, scope and migrations.
 * Every later read returns the same instance.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that creates the Preferences DataStore on first access.
 *
 * Uses double-checked locking to prevent double-initialization of the DataStore.
 */
internal class PreferencesDataStoreDelegate(
        private val name: String,
        private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
        private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
        private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    @Volatile
    private var INSTANCE: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        return INSTANCE ?: synchronized(lock) {
            if (INSTANCE == null) {
                // The application context is used, so the store never keeps the calling Activity
                // alive.
                val applicationContext = thisRef.applicationContext
                val migrations = produceMigrations(applicationContext)
                INSTANCE = PreferenceDataStoreFactory.create(
                        corruptionHandler = corruptionHandler,
                        migrations = migrations,
                        scope = scope
                ) {
                    applicationContext.preferencesDataStoreFile(name)
                }
            }
            // Non-null here, because this block either found the instance or has just assigned it
            // under the lock.
            INSTANCE!!
        }
    }
}
