/*
 * Switches an existing subscription to the product already set on paramsBuilder. upgrade reports
 * the attempt and consumes the in-app purchase. When the user has a current subscription, it
 * attaches that purchase's token with no proration, then starts the billing flow on the manager's
 * scope.
 */
package app.billing

import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.zenvivex.mirelia.infrastructure.models.SubscriptionInfo
import kotlinx.coroutines.launch

class SubscriptionUpgradeFlow(
    private val activity: AppCompatActivity,
    private val paramsBuilder: BillingFlowParams.Builder,
    private val manager: BillingManager,
) {
    suspend fun upgrade() {
        manager.user.updateRemoteSubscriptionStatus(
            "buy_product",
        )

        manager.consumeInAppPurchase()

        val subscriptionInfo: SubscriptionInfo? =
            manager.user.subscriptionInfo

        if (subscriptionInfo != null) {
            val purchases = manager.queryPurchases(BillingClient.ProductType.SUBS)
            // Each matching purchase overwrites the update params, so if several contain the
            // product, the last one's token is used. With no match, the flow runs as a plain
            // purchase.
            for (purchase in purchases) {
                if (
                    purchase.products.contains(subscriptionInfo.currentSubscriptionProductId)
                ) {
                    val updateParamsBuilder =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()

                    updateParamsBuilder.setOldPurchaseToken(purchase.purchaseToken)
                    updateParamsBuilder.setSubscriptionReplacementMode(
                        BillingFlowParams.SubscriptionUpdateParams.ReplacementMode
                            .WITHOUT_PRORATION,
                    )

                    paramsBuilder.setSubscriptionUpdateParams(updateParamsBuilder.build())
                }
            }
        }

        // upgrade returns before the flow starts; the billing flow itself runs later on
        // manager.scope.
        manager.scope.launch {
            launchBillingFlow(activity, paramsBuilder, manager)
        }
    }
}
