/*
 * This holds app-wide helpers for starting subscription purchases, showing promo dialogs, sizing
 * ad banners, deriving per-book decryption keys and opening links. It also keeps shared mutable
 * state: flags, timestamps, the last billing result and two coroutine scopes. startPurchase and
 * checkSubscription fetch the subscription list on ioScope when BillingManager lacks it and store
 * it on the manager. They then switch to mainScope to call purchaseSubscription, which picks the
 * billing product type and launches the flow. Book decryption derives a key and IV from a
 * per-install id, the merchant id and the book id through SHA-1, and openEncryptedBook uses them
 * to verify a file header.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.ads.ProviderChooser
import app.bookmark.ProgressSyncManager
import app.io.SeekableFileChannel
import app.offers.OneDayOfferAction
import app.session.SessionToken
import app.tasks.ActionHolder
import app.ui.fragment.OneDayDialog
import app.ui.fragment.PromoSubscriptionDialog
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Subscription
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.ui.MainActivity
import com.google.android.gms.ads.AdSize
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import androidx.datastore.preferences.core.stringPreferencesKey
import com.yandex.mobile.ads.banner.BannerAdSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.io.File
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher

object SubscriptionUtils {
    /**
     * SupervisorJob keeps one failed job from cancelling its scope, so later launches still run;
     * neither scope is cancelled anywhere in this object.
     */
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    var offerShown = false

    var bannerAdsEnabled = false
    var bannerAdsShown = false

    /** Sent with api, stream and download requests (app version as on the profile screen). */
    val userAgent: String by lazy { "Mirelia/14.9.5 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})" }

    // Off: on API 33 and above the system settings pick the app language.
    var showInAppLanguagePicker = false

    /**
     * A null manufacturer gives false; the match is a lower-cased substring check, so any
     * manufacturer string containing the word counts.
     */
    val isSamsung: Boolean
        get() = Build.MANUFACTURER?.lowercase(Locale.ROOT)?.trim()?.contains("samsung") == true

    val isXiaomi: Boolean
        get() = Build.MANUFACTURER?.lowercase(Locale.ROOT)?.trim()?.contains("xiaomi") == true

    var lastSyncTime = 0L

    var lastPromoTime = 0L

    // The last purchase update from Play billing (BillingManager), for a support report.
    var lastPurchasePayload: String? = null
    var lastBillingResult: String? = null

    fun getDebugPayload(): String? = lastPurchasePayload

    fun getDebugData(): String? = lastBillingResult

    /** The remote config values as a JSON object, indented when [indent] is set. */
    fun getCustomJsonString(indent: Boolean): String {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val json = JSONObject()
        // An empty prefix returns every key, and each value is read as a string, so numeric and
        // boolean values appear in their string form.
        for (key in remoteConfig.getKeysByPrefix("")) json.put(key, remoteConfig.getString(key))
        return if (indent) json.toString(2) else json.toString()
    }
    /**
     * densityDpi divided by the 160 baseline gives the scale; for example at 480 dpi, 10 dp
     * becomes 10 * 3 = 30 px.
     */
    fun dpToPx(dp: Float, context: Context) =
        dp * (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)

    /**
     * Children are deleted before their directory, because a non-empty directory cannot be
     * deleted; delete results are ignored, and a null listFiles just falls through to the final
     * delete.
     */
    fun deleteRecursively(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            fileOrDirectory.listFiles()?.forEach { child ->
                deleteRecursively(child)
            }

        fileOrDirectory.delete()
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 1 h, 2 min and 5 s, formatted as
     * "01:02:05". Hours are not capped at 24, and Locale.US keeps the digits ASCII.
     */
    fun formatDuration(duration: Long): String {
        val sec = (duration % 60).toInt()
        val minutes = ((duration / 60) % 60).toInt()
        val hours = (duration / 3600).toInt()
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, sec)
    }

    var token: String? = null

    /**
     * The window width is converted to dp (1080 px at density 3.0 gives 360), and an anchored
     * adaptive banner of that width is requested for the current orientation.
     */
    fun getAdSize(activity: FragmentActivity) : AdSize {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()

        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val adWidthPixels = outMetrics.widthPixels
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize
            .getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }


    /**
     * The 16-byte key is the first 16 of the 20 SHA-1 bytes of installation id + merchant id +
     * book id. The installation id is a random UUID created and stored the first time either
     * derivation runs, then reused, so keys stay stable within an install but differ between
     * installs.
     */
    fun deriveKey(bookId: Int, prefUtils: PreferenceStore, user: User): ByteArray {
        val pref = prefUtils
        val key = user.prefUtils.getMerchantId() + bookId.toString()
        val value = pref.readValue(stringPreferencesKey("pref_fuck_off")) as String?
        val installationId = value
            ?: UUID.randomUUID().toString().also { pref.write(stringPreferencesKey("pref_fuck_off"), it) }
        return sha1("$installationId$key")!!.copyOfRange(0, 16)
    }

    /**
     * Uses the same inputs as deriveKey, concatenated in reverse order (book id + merchant id +
     * installation id), so the IV differs from the key for the same book.
     */
    fun deriveIv(bookId: Int, prefUtils: PreferenceStore, user: User): ByteArray {
        val pref = prefUtils
        val key = bookId.toString() + user.prefUtils.getMerchantId()
        val installationId = (pref.readValue(stringPreferencesKey("pref_fuck_off")) as String?)
            ?: UUID.randomUUID().toString().also { pref.write(stringPreferencesKey("pref_fuck_off"), it) }
        return sha1("$key$installationId")!!.copyOfRange(0, 16)
    }

    // DownloadManager's names for the two: the book's key and the IV it signs the header with.
    fun getBookKey(bookId: Int, prefUtils: PreferenceStore, user: User): ByteArray = deriveKey(bookId, prefUtils, user)
    fun getBookSignature(bookId: Int, prefUtils: PreferenceStore, user: User): ByteArray = deriveIv(bookId, prefUtils, user)

    /**
     * Returns 3 for landscape and 2 for every other orientation, including undefined.
     */
    fun getOrientationType(config: Configuration): Int {
        return if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 3
        else 2
    }

    /**
     * An Activity context is sized from its real screen, and any other context falls back to an
     * inline 320 x 50. The non-card inline banner is full width and a quarter of the screen
     * height: 2400 px at density 3.0 is 800 dp, giving 200 dp.
     */
    fun getBannerSize(context: Context, isBookCard: Boolean): BannerAdSize {
        val (width, height) = if (context is Activity) {
            val display = context.windowManager.defaultDisplay
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)

            val screenHeightDp = metrics.heightPixels.toFloat() / metrics.density
            val screenWidthDp = metrics.widthPixels.toFloat() / metrics.density

            if (isBookCard) {
                // This returns from the whole function, so the inline size below applies only to
                // non-card banners.
                return BannerAdSize.stickySize(context, screenWidthDp.toInt())
            } else {
                screenWidthDp.toInt() to (screenHeightDp * 0.25f).toInt()
            }
        } else 320 to 50

        return BannerAdSize.inlineSize(context, width, height)
    }

    /**
     * The book must be on the device and also either bought individually or covered by an active
     * subscription.
     */
    fun canReadBook(book: Book, context: MainActivity, booksManager: ProgressSyncManager, user: User, prefUtils: PreferenceStore): Boolean {
        return book.isDownloaded(context, booksManager, prefUtils) && (book.isPurchased || user.prefUtils.isSubscriptionActive)
    }

    fun openPrivacyPolicy(context: Context) {
        openUrl(context, "https://audiobooks.example/privacy")
    }

    /**
     * The first available promo is shown only if the activity is not finishing, a promo exists and
     * the repository reports a refresh is needed; otherwise the function returns without showing
     * anything.
     */
    fun showPromo(action: String, promoManager: SubscriptionRepository, activity: AppCompatActivity, prefUtils: PreferenceStore) {
        if (activity.isFinishing) return
        val promoList = promoManager.getAvailablePromos()
        val promo = promoList?.firstOrNull() ?: return
        if (!promoManager.isRefreshNeeded()) return

        try {
            val dialog = PromoSubscriptionDialog.newInstance(promo, action)

            // Only the yearly promo gets an ActionHolder presenter set here.
            if (promo == promoManager.getYearlyPromo()) {
                dialog.presenter = ActionHolder(action, prefUtils, activity, false, 20)
            }

            // show throws IllegalStateException once the fragment manager has saved its state;
            // that is caught so the promo is simply skipped.
            dialog.show(activity.supportFragmentManager, PromoSubscriptionDialog.TAG)
        } catch (error: IllegalStateException) {
            // skip
        }
    }

    fun showOneDayOffer(action: String, prefUtils: PreferenceStore, activity: AppCompatActivity) {
        if (activity.isFinishing) return

        val dialog = OneDayDialog()
        dialog.isSpecialOffer = true
        dialog.statsSource = action

        dialog.presenter = OneDayOfferAction(13, prefUtils)

        dialog.show(activity.supportFragmentManager, dialog.screenTag)
        // The flag is cleared as soon as show is called, whatever the user then does with the
        // dialog.
        prefUtils.setBoolean("offer_one_day_after_year", false)
    }

    fun openTermsOfService(context: Context) {
        openUrl(context, "https://audiobooks.example/terms")
    }

    fun openUrl(context: Context, url: String) {
        // Any failure is dropped, such as ActivityNotFoundException when no app handles the URL,
        // so the call then does nothing.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        }
    }

    fun purchaseSubscription(sub: Subscription, activity: AppCompatActivity?, action: String, inAppHelper: BillingManager, task: PurchaseCallback?) {
        if (activity == null) return
        // The one-day subscription is sold as a one-time "inapp" product, and every other
        // subscription as a recurring "subs" product.
        val type = if (sub == inAppHelper.getOneDaySubscription()) "inapp" else "subs"
        inAppHelper.launchPurchaseFlow(sub.productId, type, activity, action, task)
    }

    /**
     * Reads a 52-byte header and then a 48-byte encrypted checksum, in that order. The checksum is
     * decrypted with this install's key and IV for the book and must equal the SHA-256 of the
     * re-serialized header; a mismatch throws RuntimeException, and the parsed header is returned
     * only after it matches.
     */
    fun openEncryptedBook(channel: SeekableFileChannel, book: Book, user: User, prefUtils: PreferenceStore): SessionToken {
        val encryptedInfo = ByteBuffer.allocate(52)
        channel.read(encryptedInfo)
        val checksum = ByteBuffer.allocate(48)
        channel.read(checksum)

        val fileInfoEncrypted = SessionToken.parse(encryptedInfo.array())
        val key = deriveKey(book.id, prefUtils, user)
        val iv = deriveIv(book.id, prefUtils, user)
        val checksumActual = SessionToken.aesTransform(Cipher.DECRYPT_MODE, key, iv, checksum.array(), true)
        val serialized = fileInfoEncrypted.serialize()
        val checksumExpected = try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(serialized)
            digest.digest()
        } catch (e: NoSuchAlgorithmException) {
            null
        }
        if (!checksumExpected.contentEquals(checksumActual)) throw RuntimeException("control error")

        return fileInfoEncrypted
    }

    /**
     * Hashes the UTF-8 bytes and returns null instead of throwing when SHA-1 is unavailable.
     */
    fun sha1(input: String) = runCatching {
        MessageDigest.getInstance("SHA-1").digest(input.toByteArray(StandardCharsets.UTF_8))
    }.getOrNull()

    /**
     * If BillingManager has no one-day subscription yet, the list is fetched on ioScope and stored
     * on the manager before the purchase starts on mainScope. An invalid response, a failed call
     * or a list with no one-day entry ends with no purchase and no message.
     */
    fun checkSubscription(activity: AppCompatActivity?, action: String, inAppHelper: BillingManager, apiInterface: ApiInterface, task: PurchaseCallback?) {
        if (inAppHelper.getOneDaySubscription() == null) {
            ioScope.launch {
                apiInterface.getSubscriptions().onSuccess { response ->
                    val subscriptions = response.takeIf { it.isValid() }?.subscriptions ?: return@onSuccess
                    inAppHelper.subscriptions = subscriptions
                    val subscription = inAppHelper.getOneDaySubscription() ?: return@onSuccess
                    mainScope.launch {
                        purchaseSubscription(subscription, activity, action, inAppHelper, task)
                    }
                }
            }
        } else {
            // The subscription is already known, so the purchase starts directly on the caller's
            // thread.
            purchaseSubscription(inAppHelper.getOneDaySubscription()!!, activity, action, inAppHelper, task)
        }
    }

    /**
     * Uses the same fetch-then-buy flow as checkSubscription, but for the active subscription and
     * with routing. Site accounts, or a provider chooser whose selectedId is "ru", open the
     * subscription's siteUrl instead of in-app billing, and nothing happens when siteUrl is null.
     * Unlike checkSubscription, a failed fetch shows an error toast.
     */
    fun startPurchase(user: User, activity: AppCompatActivity?, action: String, adsProvidersManager: ProviderChooser, inAppHelper: BillingManager, apiInterface: ApiInterface, task: PurchaseCallback?) {
        val subscriptionForManualPurchase = inAppHelper.getActiveSubscription()
        if (subscriptionForManualPurchase == null) {
            // Load the subscription list first, then buy in the app or open the site
            ioScope.launch {
                apiInterface.getSubscriptions()
                    .onSuccess { response ->
                        val subscriptions = response.takeIf { it.isValid() }?.subscriptions ?: return@onSuccess
                        inAppHelper.subscriptions = subscriptions
                        val subscription = inAppHelper.getActiveSubscription() ?: return@onSuccess
                        if (!user.isSiteAccount() && adsProvidersManager.selectedId != "ru") {
                            mainScope.launch {
                                purchaseSubscription(subscription, activity, action, inAppHelper, task)
                            }
                        } else if (activity != null) {
                            subscription.siteUrl?.let { url ->
                                mainScope.launch { openUrl(activity, url) }
                            }
                        }
                    }
                    .onFailure {
                        mainScope.launch {
                            activity?.let { Toast.makeText(it, R.string.error, Toast.LENGTH_SHORT).show() }
                        }
                    }
            }
        } else if (user.isSiteAccount() || adsProvidersManager.selectedId == "ru") {
            activity?.let { subscriptionForManualPurchase.siteUrl?.let { it1 -> openUrl(it, it1) } }
        } else {
            purchaseSubscription(subscriptionForManualPurchase, activity, action, inAppHelper, task)
        }
    }

}
