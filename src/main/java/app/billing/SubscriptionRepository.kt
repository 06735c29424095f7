/*
 * Holds the promo subscription offers fetched from the api and filters them against rejections
 * kept in the preference store. On construction it starts a background refresh on its own IO
 * scope, but only if more than a day has passed since a promo was last shown. Successful load
 * calls also replace the in-memory list. getAvailablePromos and getYearlyPromo read that list as
 * it stands when they are called.
 */
package app.billing

import androidx.datastore.preferences.core.booleanPreferencesKey
import app.bookmark.PreferenceStore
import app.time.Clock
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.PromoSubscription
import com.zenvivex.mirelia.infrastructure.models.PromoSubscriptionsResponse
import com.zenvivex.mirelia.infrastructure.models.User
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SubscriptionRepository(
    val params: PreferenceStore,
    val user: User,
    private val apiInterface: ApiInterface,
    val clock: Clock,
    val trackingUtils: TrackingUtils,
) {
    /**
     * null means no list has been received yet; a later response whose list is null keeps the
     * earlier one.
     */
    var promoSubscriptions: List<PromoSubscription>? = null

    val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    init {
        scope.launch {
            if (!isRefreshNeeded()) return@launch
            refreshPromos()
        }
    }

    /**
     * Returns the api result unchanged so callers see failures; only a success carrying a non-null
     * list updates promoSubscriptions.
     */
    suspend fun loadPromoSubscriptions(id: Int): Result<PromoSubscriptionsResponse> {
        val subscriptions = apiInterface.markBookCompleted(id)
        subscriptions.onSuccess {
            it.promoSubscriptions?.let { promoSubscriptions = it }
        }
        return subscriptions
    }

    // Offers without an id are always available; the others only until redeemed
    fun getAvailablePromos(): List<PromoSubscription>? =
        promoSubscriptions?.filter {
            val offerId = it.uniqueOfferId ?: return@filter true
            // Each offer with an id blocks the calling thread for one preference read, using the
            // same key that rejectOffer writes.
            !runBlocking(scope.coroutineContext) {
                params.getBoolean("promo_rejected_$offerId")
            }
        }

    fun getYearlyPromo(): PromoSubscription? =
        getAvailablePromos()?.firstOrNull {
            it.displayConfig?.period == PromoSubscription.DisplayConfig.Period.YEAR
        }

    suspend fun refreshPromos() {
        // When the user's preferences disallow a refresh, nothing is fetched and
        // promoSubscriptions keeps its value.
        if (!user.prefUtils.isRefreshAllowed()) return

        apiInterface.getPromoSubscriptions().onSuccess {
            it.promoSubscriptions?.let { promoSubscriptions = it }
        }
    }

    /**
     * True once the current time is more than one day past the saved show time: if saved at T, it
     * becomes true from T + 86,400,001 ms. With nothing saved, the default of 0 makes it true.
     */
    fun isRefreshNeeded() =
        System.currentTimeMillis() >
            runBlocking(scope.coroutineContext) { params.getLong(LAST_SHOWN_KEY, 0L) } + TimeUnit.DAYS.toMillis(1)

    /**
     * The time a promo dialog was last shown; isRefreshNeeded waits a day from it.
     */
    suspend fun saveLastShownTime(time: Long) = params.setLong(LAST_SHOWN_KEY, time)

    /**
     * A rejected offer is left out of getAvailablePromos from then on.
     */
    suspend fun rejectOffer(offerId: String) =
        params.putPreferences(booleanPreferencesKey("promo_rejected_$offerId"), true)

    private companion object {
        const val LAST_SHOWN_KEY = "promo_last_shown_time"
    }
}
