/*
 * Runs one preference action on the repository by case id: case 0 reads the boolean stored under
 * key, any other case stores true there.
 */
package app.billing

import androidx.datastore.preferences.core.booleanPreferencesKey

class FetchDataCoroutine(private val repository: SubscriptionRepository, private val key: String, private val caseId: Int) {
    suspend fun run(): Any? {
        return when (caseId) {
            0 -> repository.params.getBoolean(key)
            else -> {
                repository.params.putPreferences(booleanPreferencesKey(key), true)
                // The write branch returns Unit, so callers get a Boolean only from case 0.
                Unit
            }
        }
    }
}
