/*
 * Replays analytics events fetched from the server into Firebase Analytics, then reports the
 * latest event date it saw back to the server. syncEvents logs each named event with a product_id
 * parameter plus the event's own key-value params, and sync only delegates to it; logLogin logs a
 * standard login event on its own.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseEventSyncer(
    context: Context,
    private val api: ApiInterface
) {
    val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    suspend fun syncEvents() {
        val result = api.getFirebaseEvents()
        if (!result.isSuccess) return

        val events = result.getOrNull()?.list ?: return
        var maxPosition = 0L
        for (event in events) {
            // The maximum is taken before the name check, so an event without a name still
            // advances the reported position.
            if (event.eventDate > maxPosition) maxPosition = event.eventDate
            val eventName = event.eventName ?: continue
            val productId = event.productId
            val eventParams = event.params
            val params = Bundle().apply {
                putString("product_id", productId)
                eventParams?.forEach {
                    // These are added after product_id, so a param with that key overwrites it.
                    putString(it.key, it.value)
                }
            }
            firebaseAnalytics.logEvent(eventName, params)
        }
        if (maxPosition > 0) {
            api.updateFirebaseContraflowPosition(maxPosition)
        }
    }

    suspend fun sync() = syncEvents()

    fun logLogin(method: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.METHOD, method)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
    }
}
