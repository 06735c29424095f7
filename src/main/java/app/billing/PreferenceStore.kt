package app.billing

import android.content.Context

import com.google.android.gms.internal.measurement.x5_2

import java.util.Date

import kotlin.Pair
import kotlin.coroutines.CoroutineContext

class PreferenceStore(
    val context: Context,
    val coroutineContext: CoroutineContext
) {
    @JvmField
    var cachedValue: String? = null

    /**
     * Its corruption handler is DispatchFunction(0, this), which rebuilds values from the default
     * shared preferences.
     */
    val Context.dataStore: o0.j_2 by com.google.android.play.core.integrity.q_2.j(
        lazy(c.w_2(4)).value as String,
        ea.a_2(DispatchFunction(0, this)),
        aj.x_2(6),
        8
    )

    /**
     * A missing key reads as null, and each typed getter maps null to its own default.
     */
    fun readValue(key: s0.d_2): Any? {
        val block = a6.p0_2(this, key, null, 25)
        val value1 = aj.f0_2.t(coroutineContext, block)
        return value1
    }

    fun getAccessToken(): String? {
        return readValue(x5_2.r("pref_access_token")) as String?
    }

    fun getBoolean(str: String): Boolean {
        return readValue(x5_2.f(str)) as Boolean? ?: false
    }

    fun getBooleanOr(key: String, fallback: Boolean): Boolean {
        return (readValue(x5_2.f(key)) as Boolean?) ?: fallback
    }

    fun getInt(str: String): Int {
        return readValue(x5_2.j(str)) as Int? ?: 0
    }

    fun getLong(str: String): Long {
        return readValue(x5_2.k(str)) as Long? ?: 0L
    }

    fun getMerchantId(): String? {
        return readValue(x5_2.r("pref_merchant_id")) as String?
    }

    /**
     * A missing or zero speed counts as unset, so 1.0 is written back and returned. Callers never
     * get 0.
     */
    fun getSpeed(): Float {
        val float = readValue(s0.d_2("pref_speed")) as Float? ?: 0.0f
        if (float == 0.0f) {
            write(s0.d_2("pref_speed"), 1.0f)
            return 1.0f
        }
        return float
    }

    fun getStage(): Boolean {
        return getBoolean("pref_new_encryption")
    }

    val expirationDate: Date?
        get() {
            val long = readValue(x5_2.k("pref_expiration_date")) as Long? ?: 0L
            // A zero or negative timestamp means there is no expiration date.
            if (long > 0L) {
                return Date(long)
            }
            return null
        }

    /**
     * The subscription is active only with a non-empty token and an expiry strictly after now. A
     * missing expiry counts as inactive.
     */
    val isSubscriptionActive: Boolean
        get() {
            if (hasAccessToken) {
                val date = expirationDate
                if (date != null && date.after(Date())) {
                    return true
                }
            }
            return false
        }

    val hasAccessToken: Boolean
        get() {
            val sequence: CharSequence? = getAccessToken()
            return !(sequence == null || sequence.length == 0)
        }

    fun write(key: s0.d_2, value: Any?) {
        val block = a6.j0_2(this, value, key, null, 17)
        aj.f0_2.t(coroutineContext, block)
    }

    fun setBoolean(str: String, b: Boolean) {
        write(x5_2.f(str), b)
    }

    /**
     * The value comes before the key here, the reverse of write().
     */
    fun setInt(pref: Int, key: String) {
        write(x5_2.j(key), pref)
    }

    fun setLong(pref: Long, s: String) {
        write(x5_2.k(s), pref)
    }

    /**
     * The first value goes to the _1 key and the second to the _2 key.
     */
    fun setPaywallTimestamps(value: Pair<Long, Long>) {
        setLong(value.first, "next_paywall_timestamp_1")
        setLong(value.second, "next_paywall_timestamp_2")
    }

    companion object
}
