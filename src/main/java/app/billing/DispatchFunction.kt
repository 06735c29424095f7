package app.billing

import android.preference.PreferenceManager

import androidx.datastore.core.CorruptionException

import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.infrastructure.models.Book
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import androidx.datastore.preferences.core.mutablePreferencesOf
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Locale

/**
 * One [Function1] for several callbacks: [kind] picks the callback, [target] is the object it works on.
 * Kind 0 is the preference store's corruption handler, kind 14 the catalog's search filter.
 */
class DispatchFunction(
    val kind: Int,
    val target: Any?
) : Function1<Any?, Any?> {

    /**
     * The casts below depend on kind, so pairing a kind with the wrong target or value type throws
     * ClassCastException.
     */
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> {
                val store = target as PreferenceStore
                val exception = value as CorruptionException
                // Before the application is initialized, the result of mutablePreferencesOf() is returned and
                // the shared preferences are not read.
                if (!MireliaApplication.isInitialized) {
                    mutablePreferencesOf()
                } else {
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    // Restore the main values from the default shared preferences
                    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(store.context)
                    // String keys are copied only when present, but the boolean defaults to false
                    // and is always written.
                    val accessToken = sharedPreferences.getString("pref_access_token", null)
                    val offValue = sharedPreferences.getString("pref_fuck_off", null)
                    val siteAccount = sharedPreferences.getBoolean("pref_site_account", false)
                    val merchantId = sharedPreferences.getString("pref_merchant_id", null)
                    // Any failure while copying falls back to a fresh mutablePreferencesOf() result, so this
                    // handler never rethrows.
                    try {
                        val preferences = mutablePreferencesOf()
                        if (accessToken != null) {
                            preferences[stringPreferencesKey("pref_access_token")] = accessToken
                        }
                        if (offValue != null) {
                            preferences[stringPreferencesKey("pref_fuck_off")] = offValue
                        }
                        preferences[booleanPreferencesKey("pref_site_account")] = siteAccount
                        if (merchantId != null) {
                            preferences[stringPreferencesKey("pref_merchant_id")] = merchantId
                        }
                        preferences
                    } catch (e: Throwable) {
                        mutablePreferencesOf()
                    }
                }
            }
            // Title and author are lowercased with Locale.ROOT, so the query must already be
            // lowercase to match. Only the first author is checked.
            14 -> {
                val query = target as String
                val book = value as Book
                val title = book.title
                if (title != null) {
                    val lowerTitle = title.lowercase(Locale.ROOT)
                    if (lowerTitle.contains(query)) {
                        // This returns from invoke, skipping the author check.
                        return true
                    }
                }
                val authors = book.authors
                if (authors != null) {
                    val iterator = authors.iterator()
                    if (iterator.hasNext()) {
                        val authorName = iterator.next().fullName.lowercase(Locale.ROOT)
                        return authorName.contains(query)
                    }
                }
                false
            }
            else -> Unit
        }
    }
}
