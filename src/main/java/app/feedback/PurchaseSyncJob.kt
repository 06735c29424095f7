/*
 * Reads all tracked purchases, serializes them with Gson, and passes the JSON to
 * FeedbackActivity.sendFeedback on the main thread. The send runs in the activity's lifecycle
 * scope, so it is cancelled if that lifecycle ends first.
 */
package app.feedback

import androidx.lifecycle.lifecycleScope
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PurchaseSyncJob(
    private val activity: FeedbackActivity,
) {
    suspend operator fun invoke() {
        val purchases = activity.tracker.queryAllPurchases()
        // Stays null when there are no purchases, so sendFeedback gets null rather than an empty
        // JSON array.
        var serializedPurchases: String? = null
        if (purchases.isNotEmpty()) {
            serializedPurchases = Gson().toJson(purchases)
        }
        // This launch is not awaited, so invoke() returns before the feedback is sent.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            FeedbackActivity.sendFeedback(activity, serializedPurchases)
        }
    }
}
