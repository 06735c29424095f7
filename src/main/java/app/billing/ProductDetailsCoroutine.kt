/*
 * Looks up one Play Billing product by id and type and starts a purchase flow for it from the
 * BillingManager it extends. It first ensures a connected client, then queries details for that
 * single product and builds BillingFlowParams from the first result, chosen by the product's
 * reported type. The result goes either to activateSubscriptionWithUpgrade on mainScope or to
 * launchSubscriptionFlow on scope. Each failure (no connection, no details, unsupported type)
 * launches its own error display and returns early, so later steps run only with a connected
 * client and a resolved product.
 */
package app.billing

import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import kotlinx.coroutines.launch

suspend fun BillingManager.loadAndLaunchProductDetails(
    productId: String,
    productType: String,
    activity: AppCompatActivity,
) {
    // awaitConnectionReady is called only when the client is not already ready, and the function
    // gives up only when both checks fail.
    if (!billingClient.isReady && !awaitConnectionReady()) {
        scope.launch {
            showConnectionError(activity)
        }
        return
    }

    val productList =
        listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build(),
        )

    val queryParams =
        QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

    val queryProductDetailsResult = billingClient.queryProductDetails(queryParams)
    // Only the first returned product is used, and a null list and an empty list both lead to the
    // not-found branch below.
    val productDetails = queryProductDetailsResult.productDetailsList?.firstOrNull()

    if (productDetails == null) {
        scope.launch {
            showProductNotFoundError(queryProductDetailsResult, activity)
        }
        return
    }

    // Each branch yields a BillingFlowParams.Builder rather than built params, so the later calls
    // receive the unbuilt builder; any other product type gives null.
    val billingFlowParams =
        when (productDetails.productType) {
            BillingClient.ProductType.INAPP -> {
                val productDetailsParamsList =
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build(),
                    )
                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
            }
            BillingClient.ProductType.SUBS -> {
                val offerToken =
                    productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken

                val productDetailsBuilder =
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                // When the subscription lists no offers, the params are built without an offer
                // token.
                if (offerToken != null) {
                    productDetailsBuilder.setOfferToken(offerToken)
                }
                val productDetailsParamsList =
                    listOf(
                        productDetailsBuilder.build(),
                    )

                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
            }
            else -> null
        }

    if (billingFlowParams == null) {
        scope.launch {
            showUnsupportedProductError(activity)
        }
        return
    }

    // This branches on the productType argument, not on the type reported in productDetails.
    if (productType == BillingClient.ProductType.SUBS) {
        mainScope.launch {
            activateSubscriptionWithUpgrade(
                activity,
                billingFlowParams,
            )
        }
    } else {
        // Runs synchronously in this suspend function, so it completes before
        // launchSubscriptionFlow is launched.
        resetAndPrepareConsumeInAppPurchase()
        scope.launch {
            launchSubscriptionFlow(activity, billingFlowParams)
        }
    }
}
