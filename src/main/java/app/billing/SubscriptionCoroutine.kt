/*
 * Before starting a billing purchase flow for the given product, this decides whether the current
 * user must first be registered with the server. It makes that choice from the user's existing
 * purchases and whether an access token is stored. Each path ends in launchPurchaseFlow or an
 * error toast, except a null activity, which stops before anything is queried.
 */
package app.billing

import androidx.appcompat.app.AppCompatActivity
import android.widget.Toast
import com.zenvivex.mirelia.R
import kotlinx.coroutines.launch

suspend fun subscriptionCoroutine(
    billingManager: BillingManager, productId: String, type: String, activity: AppCompatActivity?, source: String,
    task: PurchaseCallback?,
) {
    val user = billingManager.user
    activity ?: return
    val purchases = billingManager.queryAllPurchases()

    // The toast is posted through billingManager.mainScope rather than shown directly from this
    // suspend function.
    val error = { billingManager.mainScope.launch { Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show() } }

    // With no purchases a new user is always requested, and only a result of 0 lets the purchase
    // go ahead.
    if (purchases.isEmpty()) {
        val result = user.requestNewUser("buy_product_without_purchases", null)
        if (result == null || result != 0)
            error()
        else
            billingManager.launchPurchaseFlow(productId, type, activity, source, task)

        return
    }

    // Product details for every product in the existing purchases are loaded first, then a stored
    // access token skips registration entirely.
    billingManager.ensureProductsLoaded(purchases.flatMap { it.products })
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
