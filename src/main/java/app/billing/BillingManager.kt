/*
 * Connects to Google Play Billing, caches product details by product id and turns them into prices
 * and currency symbols for the user's known subscriptions. Assigning subscriptions sorts the list
 * and queries subscription product details, and each successful product-detail load schedules a
 * purchase refresh. A purchase flow stores its callback, source and sku in fields that
 * onPurchasesUpdated reads to log the result and then clears. Most work runs on an IO coroutine
 * scope, so the product cache and subscription list are synchronized collections shared between
 * those coroutines and callers. Price getters return null or 0.0 on a cache miss and start a
 * background load so that a later call can find the value.
 */
package app.billing

import android.content.Context
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Subscription
import com.zenvivex.mirelia.infrastructure.models.User
import java.util.Collections
import java.util.Currency
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

// Wraps the Play Billing client: product details, purchases and the known subscriptions
class BillingManager(
    val user: User,
    val appContext: Context,
    val trackingUtils: TrackingUtils
) : PurchasesUpdatedListener {
    /**
     * Product details keyed by productId, filled only by loadProductDetails; a reload overwrites
     * an entry and the shown code never removes one.
     */
    private val mProducts: MutableMap<String, ProductDetails> = Collections.synchronizedMap(LinkedHashMap())
    /**
     * Backing store for subscriptions, which the setter keeps sorted by productId.
     */
    private val mSubscriptions = Collections.synchronizedList(mutableListOf<Subscription>())

    /**
     * The three pending fields describe one purchase flow at a time: launchPurchaseFlow sets them
     * and onPurchasesUpdated or a failed product lookup clears them, so a second launch before the
     * first finishes overwrites them.
     */
    private var pendingCallback: PurchaseCallback? = null
    private var pendingSource: String? = null
    private var pendingSku: String? = null

    /**
     * Registering this object as listener routes every purchase result to onPurchasesUpdated;
     * pending purchases are enabled for one-time products.
     */
    val billingClient: BillingClient =
        BillingClient.newBuilder(appContext).setListener(this).enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        ).build()

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the other background jobs.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val mainScope = MainScope()
    /**
     * Replays the last value and buffers two more, dropping the oldest on overflow so emitters
     * never suspend.
     */
    val productsUpdated = MutableSharedFlow<Unit>(1, 2, BufferOverflow.DROP_OLDEST)
    /**
     * 5 seconds, i.e. 5000 ms, the upper bound on each connection wait.
     */
    private val queryTimeoutMillis = TimeUnit.SECONDS.toMillis(5)

    /**
     * Shared load job so concurrent ensureProductsLoaded callers await one query instead of
     * starting several.
     */
    var retryJob: Deferred<Boolean>? = null

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    /**
     * Starts connecting as soon as the manager is built; the result is ignored here.
     */
    init {
        scope.launch {
            awaitConnectionReady()
        }
    }

    /**
     * Each call starts a new connection attempt and yields true on an OK setup result, otherwise
     * false. A disconnect resumes only if the client still reports ready; otherwise the wait lasts
     * until the 5 s timeout, whose null result becomes false.
     */
    suspend fun awaitConnectionReady(): Boolean {
        return withTimeoutOrNull(queryTimeoutMillis) {
            suspendCoroutine<Boolean> { cont ->
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            cont.resume(true)
                        } else {
                            cont.resume(false)
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        if (billingClient.isReady) {
                            cont.resume(true)
                        }
                    }
                })
            }
        } ?: false
    }

    /**
     * If preferences aren't initialized yet, the call relaunches itself on the IO scope and
     * returns, repeating until they are. Site accounts never start a flow. The purchase_started
     * broadcast goes out before the product lookup, so listeners hear it even when the sku is not
     * found.
     */
    fun launchPurchaseFlow(
        sku: String, purchaseType: String, activity: AppCompatActivity, source: String, callback: PurchaseCallback?
    ) {
        if (!user.prefUtils.isInitialized()) {
            scope.launch {
                launchPurchaseFlow(sku, purchaseType, activity, source, callback)
            }
            return
        }
        if (user.isSiteAccount()) return

        LocalBroadcastManager.getInstance(appContext).sendBroadcast(
            Intent("purchase_started")
        )
        pendingCallback = callback
        pendingSku = sku
        pendingSource = source

        scope.launch {
            val response = billingClient.queryProductDetails(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku).setProductType(purchaseType).build()
                        )
                    )
                    .build()
            )
            // Only the first returned product is used, since the query names a single sku.
            val productDetails = response.productDetailsList?.firstOrNull()

            if (productDetails != null) { // SKU is present
                val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    // One-time products take no offer token; subscriptions use their first offer
                    .apply {
                        // A subscription with no offers gets no token; the build is attempted
                        // anyway.
                        if (productDetails.productType == BillingClient.ProductType.SUBS) {
                            productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let { setOfferToken(it) }
                        }
                    }.build()

                val billingFlowParams =
                    BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productDetailsParams)).build()

                // Launch the billing flow
                billingClient.launchBillingFlow(activity, billingFlowParams)
            } else {
                // Unknown sku: pending state is cleared without calling the callback or sending
                // any broadcast.
                pendingCallback = null
                pendingSource = null
                pendingSku = null
            }
        }
    }

    /**
     * Reads only the cache and starts no load on a miss. For subscriptions it skips zero-priced
     * phases such as free trials and takes the first paid phase's currency. The symbol comes from
     * java.util.Currency in the default locale, so "USD" may show as "$" or "US$".
     */
    fun getCurrencySymbol(sku: String): String? = mProducts[sku]?.let { product ->
        when (product.productType) {
            BillingClient.ProductType.SUBS -> product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros > 0 }?.priceCurrencyCode

            BillingClient.ProductType.INAPP -> product.oneTimePurchaseOfferDetails?.priceCurrencyCode

            else -> null
        }?.let { priceCurrencyCode ->
            Currency.getInstance(priceCurrencyCode).symbol
        }
    }

    /**
     * Lists are sorted by productId, so with several default entries the alphabetically first
     * wins.
     */
    fun getActiveSubscription(): Subscription? = subscriptions.firstOrNull { it.isDefaultSubscription }

    /**
     * Identified by the "oneday" substring, the same test that keeps this product out of
     * subscription loads elsewhere.
     */
    fun getOneDaySubscription(): Subscription? = subscriptions.firstOrNull { it.productId.contains("oneday") }
    /**
     * The JvmName avoids a JVM signature clash between this getter and getOneDaySubscription().
     */
    @get:JvmName("oneDaySubscriptionValue") val oneDaySubscription: Subscription? get() = getOneDaySubscription()

    /**
     * On a miss it loads the sku with the given type in the background and returns null; same
     * first-paid-phase rule as getCurrencySymbol.
     */
    fun getFormattedPrice(sku: String, type: String): String? {
        val productDetails = mProducts[sku] ?: run {
            scope.launch { loadProductDetails(listOf(sku), type) }
            return null
        }
        return when (productDetails.productType) {
            BillingClient.ProductType.SUBS -> productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros > 0 }?.formattedPrice

            BillingClient.ProductType.INAPP -> productDetails.oneTimePurchaseOfferDetails?.formattedPrice

            else -> null
        }
    }

    /**
     * On a miss it always loads as a subscription and returns 0.0; a missing price also gives 0.0.
     * Example: 4990000 micros / 1000000 = 4.99.
     */
    fun getPriceAmount(sku: String): Double {
        val productDetails = mProducts[sku] ?: run {
            scope.launch {
                loadProductDetails(listOf(sku), BillingClient.ProductType.SUBS)
            }
            return 0.0
        }
        val res: Double = when (productDetails.productType) {
            BillingClient.ProductType.SUBS -> productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull { it.priceAmountMicros > 0 }?.priceAmountMicros

            BillingClient.ProductType.INAPP -> productDetails.oneTimePurchaseOfferDetails?.priceAmountMicros

            else -> null
        }?.toDouble() ?: 0.0

        // priceAmountMicros is the price times 1,000,000
        return res / 1000000
    }

    /**
     * Example: package "a.b" and book id 42 give "a.b.book.42".
     */
    fun getBookProductId(book: Book): String {
        val res = appContext.packageName + ".book." + book.id
        return res
    }

    /** At app start: connects and queries the subscription purchases. */
    fun load() = refreshSubscriptions()

    /** Loads the known subscriptions' products; the one-day product is an in-app product. */
    suspend fun getSkuList() {
        // Subscriptions are queried as one batch only when non-empty; the one-day product is
        // queried separately as INAPP.
        val skuList = subscriptions.map { it.productId }.filter { !it.contains("oneday") }
        if (skuList.isNotEmpty()) loadProductDetails(skuList, BillingClient.ProductType.SUBS)
        getOneDaySubscription()?.let { loadProductDetails(listOf(it.productId), BillingClient.ProductType.INAPP) }
    }

    /**
     * Returns a mutable copy of the Play purchase list for one product type.
     */
    suspend fun queryPurchases(type: String): MutableList<Purchase> =
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()).purchasesList.toMutableList()

    suspend fun getBuySubscriptionRequests(): List<ApiInterface.BuySubscriptionRequest> = queryAllPurchases().map { purchase ->
        ApiInterface.BuySubscriptionRequest(purchase.originalJson, purchase.signature)
    }

    /**
     * Two sequential queries; subscription purchases come first in the result.
     */
    suspend fun queryAllPurchases(): List<Purchase> {
        val subsList = queryPurchases(BillingClient.ProductType.SUBS)
        val inAppList = queryPurchases(BillingClient.ProductType.INAPP)

        return subsList + inAppList
    }

    /**
     * The purchase query runs even when the connection wait returned false; the returned list is
     * not stored here.
     */
    fun refreshSubscriptions() {
        if (user.isSiteAccount()) return

        scope.launch {
            awaitConnectionReady()
            // get subscriptions from Play Store
            queryPurchases(BillingClient.ProductType.SUBS)
        }
    }

    /**
     * Consumes only the first in-app purchase holding the one-day product; with no one-day
     * subscription or no matching purchase it does nothing. A non-OK result is tracked with the
     * response code and first sku; success is silent.
     */
    suspend fun consumeInAppPurchase() {
        val oneDaySub = getOneDaySubscription() ?: return

        val oneDayPurchase = queryPurchases(BillingClient.ProductType.INAPP).firstOrNull { purchase ->
            purchase.products.contains(oneDaySub.productId)
        } ?: return

        val consumeResult = billingClient.consumePurchase(
            ConsumeParams.newBuilder().setPurchaseToken(oneDayPurchase.purchaseToken).build()
        )

        if (consumeResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val responseCode = consumeResult.billingResult.responseCode
            val products = oneDayPurchase.products

            trackingUtils.sendEvent("In-App consume error", trackingUtils.getCommonParams().apply {
                put("response_code", responseCode)
                products.firstOrNull()?.let {
                    put("sku", it)
                }
            })
        }
    }

    /**
     * Products returned are merged into the cache. Any non-null list, even empty, schedules
     * refreshSubscriptions on the main scope, which queries purchases but does not reassign
     * subscriptions, so no load loop forms.
     */
    suspend fun loadProductDetails(products: List<String>, productType: String) {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(products.map { product ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product)
                    .setProductType(productType)
                    .build()
            })
            .build()

        val productDetailsResult = billingClient.queryProductDetails(queryProductDetailsParams)

        productDetailsResult.productDetailsList?.let { productDetailsList ->
            productDetailsList.forEach { product -> mProducts[product.productId] = product }

            mainScope.launch {
                refreshSubscriptions()
            }
        }
    }

    /**
     * Raw payload and result are stored for diagnostics before any branching.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        SubscriptionUtils.lastPurchasePayload = purchases?.joinToString("\n") { it.originalJson }
        SubscriptionUtils.lastBillingResult = "$responseCode ${billingResult.debugMessage}"

        // OK with a null purchase list does nothing but clear pending state.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                refreshSubscriptions()

                pendingSource?.let { source ->
                    pendingSku?.let { sku ->
                        trackingUtils.logTransaction(billingResult.responseCode, source, sku, true)
                    }
                }
            }
        } else {
            // Only cancellation calls the callback's onDone; other errors show a toast and leave
            // the callback uncalled.
            if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(
                    Intent("purchase_cancelled")
                )
                pendingCallback?.onDone()
            } else {
                // Handle any other error codes.
                Toast.makeText(
                    appContext, if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) R.string.item_already_owned
                    else R.string.failed_to_purchase_unknown_error, Toast.LENGTH_LONG
                ).show()
            }

            // Failures are logged only when both source and sku were recorded by
            // launchPurchaseFlow.
            pendingSource?.let { source ->
                pendingSku?.let { sku ->
                    trackingUtils.logTransaction(responseCode, source, sku, false)
                }
            }
        }

        // Cleared in every branch so the next flow starts clean.
        pendingCallback = null
        pendingSource = null
        pendingSku = null
    }

    /**
     * Each clear and addAll locks the list on its own, the sort is wrapped in an explicit lock
     * because it iterates, and readers may briefly see an empty or unsorted list. Example: ids
     * "b", "a.oneday", "c" sort to "a.oneday", "b", "c", and only "b" and "c" are loaded.
     */
    var subscriptions: List<Subscription>
        get() = mSubscriptions
        set(value) {
            mSubscriptions.clear()
            mSubscriptions.addAll(value)
            synchronized(mSubscriptions) {
                mSubscriptions.sortWith(compareBy { it.productId })
            }
            // one-day products are not loaded as subscriptions
            val products = synchronized(mSubscriptions) {
                mSubscriptions.map { it.productId }.filter { !it.contains("oneday") }
            }

            scope.launch {
                loadProductDetails(products, BillingClient.ProductType.SUBS)
            }
        }

    /**
     * With no active job, a finished or absent one, it starts a fresh load and awaits it.
     * Otherwise it awaits the running job, whose product list may differ from this call's. It
     * returns true once the load completes; a failed load throws from await.
     */
    suspend fun ensureProductsLoaded(products: List<String>): Boolean {
        val existing = retryJob
        if (existing?.isActive != true) {
            val job = scope.async {
                loadProductDetails(products, BillingClient.ProductType.SUBS)
                true
            }
            retryJob = job
            return job.await()
        }

        return retryJob?.await() ?: false
    }
}
