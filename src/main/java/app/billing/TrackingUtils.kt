/*
 * Builds analytics events from common user fields plus per-call params and sends them only when
 * the application's analyticsEnabled flag is on. Screen views also go through a counter in
 * PreferenceStore, so only the first five get a scaled screenshot. That screenshot travels with
 * the event in a multipart upload on the IO scope when the device is online. When offline, the
 * event is only logged.
 */
package app.billing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.provider.Settings
import android.view.View

import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.appsflyer.AppsFlyerLib

import java.io.ByteArrayOutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import network.NetworkMonitor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import app.time.Clock
import utils.ZipUtils

import org.json.JSONObject

class TrackingUtils(
    val clock: Clock,
    val networkHelper: NetworkMonitor,
    val prefUtils: PreferenceStore,
    val apiInterface: ApiInterface,
    val context: Context
) {

    /**
     * Added to every event as user_id when not null.
     */
    var userId: String? = null
    var googleAdId: String? = null
    /**
     * The Google ad id is attached to uploads only while this is true.
     */
    var adIdTrackingEnabled: Boolean = false
    var sessionTag: String? = null
    /** Install campaign (attribution data), kept for the analytics user properties. */
    var campaign: String? = null
    /** Whether purchases report the merchant id (User's purchase params). */
    var trackMerchantId: Boolean = false

    /**
     * SupervisorJob keeps one failed upload from cancelling the other launched uploads.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun getCommonParams(): LinkedHashMap<String, Any?> {
        val data = linkedMapOf<String, Any?>()
        userId?.let { data.put("user_id", it) }
        data.put("has_subscription", prefUtils.isSubscriptionActive)
        return data
    }

    /**
     * Returns an empty map when analytics is off, otherwise the common fields merged with params,
     * where params win on a duplicate key; the event is only logged here.
     */
    fun sendEvent(eventName: String, params: Map<String, Any?>?): LinkedHashMap<String, Any?> {
        return if (!MireliaApplication.analyticsEnabled) {
            linkedMapOf()
        } else {
            val data = getCommonParams()
            params?.let { data.putAll(it) }
            Logger2.logInfo(this, "Sent event `$eventName` with params: $data")
            data
        }
    }

    fun logAdEvent(type: AdType2, message: String,
                   day: Int? = null, ad: Int? = null, error: Int? = null
    ) {
        val params = linkedMapOf<String, Any>()
        // An empty message adds no Event entry.
        if (message.isNotEmpty()) params["Event"] = message
        day?.let { params["day"] = it }
        ad?.let { params["ad"] = it }
        error?.let { params["Error"] = it }
        val adEventString = when (type) {
            AdType2.ADMOB -> "Admob event"
            AdType2.YANDEX -> "Yandex ad event"
            AdType2.CUSTOM -> "Custom ad event"
        }
        sendEvent(adEventString, params)
    }

    /**
     * Goes straight to AppsFlyer with the common fields plus type, without passing through
     * sendEvent.
     */
    fun logAdBannerClick(type: String) {
        val data = getCommonParams()
        data.put("type", type)
        AppsFlyerLib.getInstance().logEvent(context, "admob_banner_click", data)
    }

    fun logScreenView(screen: Int, depth: Int, eventName: String, type: String, key: String?
    ) {
        // The stored counter grows until it reaches 5, so from count 0 through 4 a screenshot is
        // taken and afterwards never; for example, count 4 becomes 5 and takes one, while count 5
        // is left unchanged and takes none.
        val screenViewCount = prefUtils.getInt("screen_view_count")
        val shouldTakeScreenshot = if (screenViewCount >= 5) {
            false
        } else {
            prefUtils.setInt(screenViewCount + 1, "screen_view_count")
            true
        }
        trackEvent(eventName, type, key, screen, depth, null, -1, shouldTakeScreenshot)
    }

    /**
     * Passes screen -1 with no key, so no screen entry is added, yet it still uses up the
     * screenshot counter.
     */
    fun logDepthScreenView(depth: Int, eventName: String, type: String
    ) = logScreenView(-1, depth, eventName, type, null)

    fun trackEvent(eventName: String, type: String, key: String?,
                   screen: Int, depth: Int, query: String?, searchCount: Int,
                   takeScreenshot: Boolean
    ) {
        // Milliseconds since the last promo minus one second; with the promo at 10000 and now at
        // 12500 this gives 1500, and within the first second the result is not positive and is
        // omitted.
        val timeDelay =
            if (SubscriptionUtils.lastPromoTime > 0) {
                clock.currentTimeMillis() - SubscriptionUtils.lastPromoTime - 1000
            } else {
                0L
            }

        val params = getCommonParams()
        params["type"] = type
        params["depth"] = depth
        // The caller's key becomes the parameter name and screen its value.
        if (key?.isNotEmpty() == true) params[key] = screen
        // The results count is only sent together with a non-empty query.
        if (query?.isNotEmpty() == true) {
            params["query"] = query
            params["search_results_count"] = searchCount
        }
        if (timeDelay > 0) params["delay"] = timeDelay

        val screenshot = captureScreenshot(takeScreenshot)

        sendEventAndUploadScreenshot(eventName, params, screenshot)
    }

    private fun captureScreenshot(takeScreenshot: Boolean):
            Bitmap?
    {
        if (!takeScreenshot) return null
        val activity = MireliaApplication.ActivityHolder.currentActivity()
        activity ?: return null
        // Without a current activity, a content view or a laid-out size, no screenshot is made.
        val contentView: View = activity.findViewById(android.R.id.content) ?: return null

        // Locking on SubscriptionUtils serialises captures with other code that locks on it, and
        // offerShown stays true while the view is drawn.
        synchronized(SubscriptionUtils) {
            if (contentView.width <= 0 || contentView.height <= 0) return null
            SubscriptionUtils.offerShown = true
            val orig = Bitmap.createBitmap(contentView.width, contentView.height,
                Bitmap.Config.RGB_565)
            val canvas = Canvas(orig)
            contentView.draw(canvas)
            // The result is scaled to 200 pixels wide with the aspect kept; 1080x1920 gives ratio
            // 0.185 and a height of 355.
            val ratio = 200f / contentView.width
            val result = Bitmap.createScaledBitmap(orig, 200, (contentView.height * ratio).toInt(), false)
            orig.recycle()
            SubscriptionUtils.offerShown = false
            return result
        }
    }

    private fun sendEventAndUploadScreenshot(screenName: String,
                                             params: LinkedHashMap<String, Any?>,
                                             screenshot: Bitmap?
    ) {
        val context = this.context
        // Nothing is logged or uploaded while analytics is off.
        if (!MireliaApplication.analyticsEnabled) return
        val data = sendEvent(screenName, params)
        // AppsFlyer receives the map before the device and auth fields below are added.
        AppsFlyerLib.getInstance().logEvent(context, screenName, data)
        prefUtils.getAccessToken()?.let { data["authToken"] = it }
        googleAdId?.let { if (adIdTrackingEnabled) data["googleAdId"] = it }
        SubscriptionUtils.token?.let { data["appsflyerDeviceId"] = it }
        data["appVersionName"] = "14.9.5(596)"
        val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        androidID?.let { data["androidId"] = it }
        data["appPackageName"] = "com.zenvivex.mirelia"
        data["osName"] = "Android"
        data["osVersion"] = Build.VERSION.RELEASE
        data["eventDate"] = clock.currentTimeMillis()
        data["eventName"] = screenName
        // The caller's params are nested whole under eventData, in addition to being merged at the
        // top level.
        data["eventData"] = params

        // The JSON is built after every field is in place, so later map changes don't reach it.
        val eventJson = JSONObject(data)

        // The returned boolean picks between the upload and the offline log.
        val online = networkHelper.refreshConnectivity(false)
        if (!online) {
            ZipUtils.runAsync(fun() {
                Logger2.logInfo(this, "Event `$screenName` not sent while offline")
            })
        } else {
            // when online the screenshot is uploaded with the event
            var imagePart: MultipartBody.Part? = null
            val eventPart = MultipartBody.Part.createFormData("eventJson", null,
                eventJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            if (screenshot != null) {
                val outputStream = ByteArrayOutputStream()
                // JPEG quality 30 keeps the 200-pixel-wide image small.
                screenshot.compress(Bitmap.CompressFormat.JPEG, 30, outputStream)
                val bytes = outputStream.toByteArray()
                imagePart = MultipartBody.Part.createFormData("image", "screenshot.jpg",
                    bytes.toRequestBody("image/jpeg".toMediaType()))
            }

            // Failures are caught and only logged, so the event is not retried here.
            scope.launch {
                try {
                    apiInterface.postEventWithImage(eventPart, imagePart)
                } catch (e: Exception) {
                    Logger2.logInfo(this@TrackingUtils, "Event `$screenName` upload failed: $e")
                }
            }
        }
    }

    /**
     * With a null sku, the product id is replaced by a placeholder and success is forced to false
     * whatever was passed.
     */
    fun logTransaction(result: Int, source: String, sku: String?, success: Boolean) {
        val params = linkedMapOf<String, Any>()
        params["Source"] = source
        params["Result code"] = result
        if (sku != null) {
            params["Product ID"] = sku
            params["Success"] = success
        } else {
            params["Product ID"] = "No product ID"
            params["Success"] = false
        }
        sendEvent("Transaction", params)
    }

    fun logBookFinished(bookId: Int, productType: ProductType) {
        // The product type is sent as its string form.
        val params = mapOf(Pair("product_id", bookId), Pair("type", "${productType}"))
        sendEvent("Book finished", params)
    }

    /** Uploads the events cached while offline. */
    suspend fun uploadTrackedQueue() = TrackingCacheUploader(this).uploadCachedEvents()

    /**
     * The user's merchantId is sent even when it is null.
     */
    fun trackLoadError(message: String, user: com.zenvivex.mirelia.infrastructure.models.User, bookId: Int) {
        sendEvent("Load error", mapOf(Pair("message", message), Pair("book_id", bookId), Pair("merchant_id", user.merchantId)))
    }

    companion object {
        const val INIT_VALUE = 0
    }

    /**
     * The optional source and offer id are added only when not null.
     */
    fun logPromoEvent(event: String, offerId: String? = null, source: String? = null) {
        val params = linkedMapOf<String, Any>()
        params["event"] = event
        source?.let { params["source"] = it }
        offerId?.let { params["offer_id"] = it }
        sendEvent("Promo", params)
    }
}
