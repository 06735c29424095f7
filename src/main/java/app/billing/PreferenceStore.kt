/*
 * Wraps a Preferences DataStore named "preferences" in blocking getters and setters keyed by
 * string names. Every DataStore read goes through readValue and every write through write, each
 * inside runBlocking on the given coroutine context, so the calling thread waits for the disk.
 * Missing keys fall back to false, 0, 0L or null. Derived flags such as subscription status
 * combine the stored access token with the expiration date. A corrupt file is replaced with the
 * preferences that DispatchFunction kind 0 rebuilds.
 */
package app.billing

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import java.util.Date

import kotlin.Pair
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class PreferenceStore(
    val context: Context,
    val coroutineContext: CoroutineContext
) {
    @JvmField
    var cachedValue: String? = null

    /**
     * A member extension, so it is reached only as context.dataStore inside this class. On a
     * corrupt file the new contents come from DispatchFunction kind 0, which copies the access
     * token, merchant id and two other values from the default shared preferences.
     */
    val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = "preferences",
        corruptionHandler = ReplaceFileCorruptionHandler { DispatchFunction(0, this).invoke(it) as Preferences },
    )

    // The route to open once the app is ready (set by the navigator while it can't open it yet).
    var deferredRoute: String? = null

    fun readValue(key: Preferences.Key<*>): Any? {
        // first() waits for the first snapshot, so this blocks until the file is loaded, and an
        // absent key gives null.
        val value1 = runBlocking(coroutineContext) { context.dataStore.data.first()[key] }
        return value1
    }

    // Reads block until the data store is loaded (readValue), so the store is ready once it exists.
    fun isInitialized(): Boolean = true

    fun getAccessToken(): String? {
        return readValue(stringPreferencesKey("pref_access_token")) as String?
    }

    fun getBoolean(str: String): Boolean {
        return readValue(booleanPreferencesKey(str)) as Boolean? ?: false
    }

    fun getBooleanOr(key: String, fallback: Boolean): Boolean {
        return (readValue(booleanPreferencesKey(key)) as Boolean?) ?: fallback
    }

    fun getInt(str: String): Int {
        return readValue(intPreferencesKey(str)) as Int? ?: 0
    }

    fun getLong(str: String): Long {
        return readValue(longPreferencesKey(str)) as Long? ?: 0L
    }

    fun getMerchantId(): String? {
        return readValue(stringPreferencesKey("pref_merchant_id")) as String?
    }

    fun getSpeed(): Float {
        // A stored 0 and a missing value both count as unset: 1.0 is written back and returned, so
        // later reads get 1.0 directly.
        val float = readValue(floatPreferencesKey("pref_speed")) as Float? ?: 0.0f
        if (float == 0.0f) {
            write(floatPreferencesKey("pref_speed"), 1.0f)
            return 1.0f
        }
        return float
    }

    fun getStage(): Boolean {
        return getBoolean("pref_new_encryption")
    }

    val expirationDate: Date?
        get() {
            // A zero or negative timestamp counts as no date.
            val long = readValue(longPreferencesKey("pref_expiration_date")) as Long? ?: 0L
            if (long > 0L) {
                return Date(long)
            }
            return null
        }

    val isSubscriptionActive: Boolean
        get() {
            // Active needs a non-empty access token and an expiration date strictly after now, so
            // an expiration date alone is not enough.
            if (hasAccessToken) {
                val date = expirationDate
                // The comparison uses the device clock at call time, so the flag can turn false
                // between two calls with no write in between.
                if (date != null && date.after(Date())) {
                    return true
                }
            }
            return false
        }

    /**
     * Promo offers are loaded only for users without an active subscription.
     */
    fun isRefreshAllowed(): Boolean = !isSubscriptionActive

    // Call forms of the two flags above, and the names other callers read them under.
    @JvmName("isSubscriptionActiveNow") fun isSubscriptionActive(): Boolean = isSubscriptionActive
    fun isActive(): Boolean = isSubscriptionActive
    val hasSubscription: Boolean get() = isSubscriptionActive
    @JvmName("hasAccessTokenNow") fun hasAccessToken(): Boolean = hasAccessToken
    val isAuthorized: Boolean get() = hasAccessToken
    @JvmName("isAuthorizedNow") fun isAuthorized(): Boolean = hasAccessToken
    @get:JvmName("merchantIdValue") val merchantId: String? get() = getMerchantId()
    fun readMerchantId(): String? = getMerchantId()
    fun isLoggedIn(): Boolean = hasAccessToken
    @JvmName("expirationDateNow") fun getExpirationDate(): Date? = expirationDate
    fun putLong(value: Long, key: String) = setLong(value, key)
    fun setFloat(key: Preferences.Key<Float>, value: Float) = write(key, value)
    fun <T> setValue(key: Preferences.Key<T>, value: T?) = write(key, value)
    fun get(key: Preferences.Key<*>): Any? = readValue(key)

    // When the subscription last turned active on this device (User.setExpirationDate), or null.
    val subscriptionDate: Date?
        get() = getLong("pref_subscription_date").takeIf { it > 0L }?.let { Date(it) }

    val hasAccessToken: Boolean
        get() {
            val sequence: CharSequence? = getAccessToken()
            return !(sequence == null || sequence.length == 0)
        }

    fun <T> write(key: Preferences.Key<T>, value: T?) {
        // A null value removes the key.
        runBlocking(coroutineContext) {
            context.dataStore.edit { if (value == null) it.remove(key) else it[key] = value }
        }
    }

    fun setBoolean(str: String, b: Boolean) {
        write(booleanPreferencesKey(str), b)
    }

    /**
     * The value comes first and the key second, as in setLong and putLong, while setBoolean takes
     * the key first.
     */
    fun setInt(pref: Int, key: String) {
        write(intPreferencesKey(key), pref)
    }

    fun setLong(pref: Long, s: String) {
        write(longPreferencesKey(s), pref)
    }

    fun setPaywallTimestamps(value: Pair<Long, Long>) {
        // The two longs go through two separate edits, so a read between them can see the first
        // timestamp updated and the second not.
        setLong(value.first, "next_paywall_timestamp_1")
        setLong(value.second, "next_paywall_timestamp_2")
    }

    /** True when remote config was last fetched longer ago than Firebase's default 12-hour minimum. */
    fun needsRemoteConfigFetch(): Boolean =
        System.currentTimeMillis() - getLong(REMOTE_CONFIG_FETCH_TS) >= 12 * 60 * 60 * 1000L

    companion object {
        /**
         * AppStartupManager.fetchRemoteConfig writes this after a successful fetch, and
         * needsRemoteConfigFetch compares it against 43,200,000 ms. With nothing stored, getLong
         * gives 0, so a fetch is due.
         */
        const val REMOTE_CONFIG_FETCH_TS = "pref_remote_config_fetch_ts"
    }
}
