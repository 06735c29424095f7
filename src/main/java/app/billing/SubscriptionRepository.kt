package app.billing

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
    private val params: PreferenceStore,
    private val user: User,
    private val apiInterface: ApiInterface,
    private val clock: Clock,
    private val trackingUtils: TrackingUtils,
) {
    /**
     * Null until the first successful load. A response without a list keeps the previous value.
     */
    var promoSubscriptions: List<PromoSubscription>? = null

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    init {
        scope.launch {
            // Refreshes at most once a day after the stored refresh time.
            if (!isRefreshNeeded()) return@launch
            refreshPromos()
        }
    }

    suspend fun loadPromoSubscriptions(id: Int): Result<PromoSubscriptionsResponse> {
        val subscriptions = apiInterface.markBookCompleted(id)
        subscriptions.onSuccess {
            // Only the list is cached. The full result is still returned to the caller.
            it.promoSubscriptions?.let { promoSubscriptions = it }
        }
        return subscriptions
    }

    // Offers without an id are always available; the others only until redeemed
    fun getAvailablePromos(): List<PromoSubscription>? =
        promoSubscriptions?.filter {
            val offerId = it.uniqueOfferId ?: return@filter true
            // Blocks the calling thread once for each offer that has an id.
            !runBlocking(scope.coroutineContext) {
                params.checkPromoRedeemed(offerId)
            }
        }

    /**
     * Takes the first yearly offer in list order. Null when none is available or nothing is loaded
     * yet.
     */
    fun getYearlyPromo(): PromoSubscription? =
        getAvailablePromos()?.firstOrNull {
            it.displayConfig?.period == PromoSubscription.DisplayConfig.Period.YEAR
        }

    suspend fun refreshPromos() {
        // When refresh is not allowed, no request is made and the cached list stays as it is.
        if (!user.prefUtils.isRefreshAllowed()) return

        apiInterface.getPromoSubscriptions().onSuccess {
            it.promoSubscriptions?.let { promoSubscriptions = it }
        }
    }

    /**
     * Example: last refresh at T means this is true only once now > T + 86,400,000 ms.
     */
    fun isRefreshNeeded() =
        System.currentTimeMillis() >
            runBlocking(scope.coroutineContext) { params.lastRefreshTime() } + TimeUnit.DAYS.toMillis(1)
}
