package app.billing

import androidx.appcompat.app.AppCompatActivity
import app.callbacks.BookCallback

/**
 * A new user is requested first when no purchases exist, or when purchases exist but no access
 * token is stored. Only a result of 0 continues to the purchase flow; null or any other value runs
 * the error callback.
 */
suspend fun subscriptionCoroutine(
    billingManager: BillingManager, productId: String, type: String, activity: AppCompatActivity?, source: String,
    task: PurchaseCallback?,
) {
    val user = billingManager.user
    val purchases = billingManager.queryAllPurchases()

    val error = BookCallback(3, billingManager, activity)

    if (purchases.isEmpty()) {
        val result = user.requestNewUser("buy_product_without_purchases", null)
        if (result == null || result != 0)
            error()
        else
            billingManager.launchPurchaseFlow(productId, type, activity, source, task)

        return
    }

    billingManager.ensureProductsLoaded(purchases)
    if (user.prefUtils.hasAccessToken()) {
        billingManager.launchPurchaseFlow(productId, type, activity, source, task)
        return
    }

    val result = user.requestNewUser("buy_product_with_purchases", null)
    if (result == null || result != 0)
        error()
    else
        billingManager.launchPurchaseFlow(productId, type, activity, source, task)
}
