/*
 * Holds the signed-in account state: the access token, ad token, merchant id and subscription
 * expiry live in PreferenceStore, and the access token is also copied to Google Block Store so
 * init can restore it when local storage has none. The receipt, new-user and site-token logins all
 * run on ioScope through one shared loginJob, so a login request made while another is in flight
 * waits for that job and gets its result code. A successful login sets accessToken, merchantId and
 * the site flag through their setters, which save the values and update trackers, then sends local
 * broadcasts on mainScope and emits authorizedFlow. Subscription refreshes are shared the same way
 * through subscriptionStatusJob and update subscriptionInfo and the stored expiry through
 * setExpirationDate.
 */
package com.zenvivex.mirelia.infrastructure.models

import app.analytics.FirebaseEventSyncer
import android.content.Context
import android.content.Intent
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.time.Clock
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity
import com.google.android.gms.auth.blockstore.Blockstore
import com.google.android.gms.auth.blockstore.BlockstoreClient
import com.google.android.gms.auth.blockstore.StoreBytesData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.tasks.await
import utils.FeedbackThrottle
import app.billing.PreferenceStore
import app.billing.TrackingUtils
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Creating an instance starts background work right away, because init may launch the Block Store
 * restore on ioScope.
 */
class User(
    private val appContext: Context,
    private val clock: Clock,
    private val apiInterface: ApiInterface,
    private val trackingUtils: TrackingUtils,
    val prefUtils: PreferenceStore,
    private val firebaseAnalyticsHelper: FirebaseEventSyncer,
) {
    /**
     * Starts from whether an access token is stored at first access. Later values come from the
     * emits in the merchantId setter, requestNewUser, reset and updateRemoteSubscriptionStatus.
     */
    val authorizedFlow: MutableStateFlow<Boolean> by lazy { MutableStateFlow(prefUtils.hasAccessToken) }

    val authorizedState: StateFlow<Boolean> by lazy { authorizedFlow.asStateFlow() }

    /**
     * SupervisorJob keeps one failed child from cancelling the other coroutines launched in the
     * same scope.
     */
    private val ioScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Used for local broadcasts and starting activities, so they run on the main thread.
     */
    private val mainScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val blockstoreClient: BlockstoreClient = Blockstore.getClient(appContext)

    // Keeps Block Store writes in the order the token was set.
    private val blockstoreMutex = Mutex()

    /**
     * Shared by loginWithReceipts, requestNewUser and requestSiteUser, so a caller can receive the
     * result of a different kind of login that is already active.
     */
    private var loginJob: Deferred<Int>? = null

    private var subscriptionStatusJob: Deferred<Int>? = null

    private var adTokenJob: Deferred<Boolean>? = null

    /**
     * Filled from a successful subscription status response and cleared by reset.
     */
    var subscriptionInfo: SubscriptionInfo? = null

    init {
        // The adToken getter returns null without an access token, so this marks the ad model only
        // when both tokens are stored.
        if (hasAdToken()) {
            prefUtils.setBoolean("ads_model_accepted", true)
        }

        // restore access token from Block Store
        val accessToken = prefUtils.getAccessToken()
        // Restores only when no local token exists, so a Block Store copy never replaces a token
        // already on the device.
        if (accessToken.isNullOrEmpty()) {
            restoreAccessToken()
        }
    }

    var accessToken: String?
        get() = prefUtils.getAccessToken()
        set(value) {
            // The local write happens at once in the caller's thread. Only the backup below is
            // asynchronous.
            prefUtils.write(stringPreferencesKey("pref_access_token"), value)

            // Back up the token to Block Store
            ioScope.launch(start = CoroutineStart.UNDISPATCHED) {
                blockstoreMutex.withLock {
                    // A null token is stored as zero bytes, which restoreAccessToken treats as
                    // having no token.
                    val bytes = (value ?: "").toByteArray(Charsets.UTF_8)
                    val builder = StoreBytesData.Builder().setBytes(bytes)
                    val backupToCloud = try {
                        // The backup goes to the cloud only when end-to-end encryption is reported
                        // as available. Any error in this check keeps it on the device.
                        blockstoreClient.isEndToEndEncryptionAvailable().await()
                    } catch (_: Throwable) {
                        false
                    }
                    builder.setShouldBackupToCloud(backupToCloud)
                    // Failures to store are ignored, so a failed backup never reaches the caller.
                    runCatching {
                        blockstoreClient.storeBytes(builder.build()).await()
                    }
                }
            }
        }

    var adToken: String?
        get() {
            // Reads as null whenever there is no access token, even if an ad token is still saved.
            return if (!prefUtils.hasAccessToken) null else prefUtils.readValue(stringPreferencesKey("pref_v2")) as String?
        }
        set(value) {
            prefUtils.write(stringPreferencesKey("pref_v2"), value)

            // Null or empty values clear nothing extra. Only a non-empty token sets the accepted
            // flag.
            value?.takeIf { it.isNotEmpty() }?.also {
                prefUtils.setBoolean("ads_model_accepted", true)
            }
        }

    var merchantId: String?
        get() = prefUtils.getMerchantId()
        set(value) {
            prefUtils.write(stringPreferencesKey("pref_merchant_id"), value)

            // Every merchant change also updates the tracking user id and the Crashlytics key,
            // with an empty key when the value is null.
            trackingUtils.userId = value
            FirebaseCrashlytics.getInstance().setCustomKey("merchant_id", value ?: "")

            // Re-publishes authorization after each merchant change, because logins and resets set
            // the merchant right after the token.
            ioScope.launch {
                authorizedFlow.emit(prefUtils.hasAccessToken)
            }
        }

    fun hasAdToken(): Boolean {
        return !adToken.isNullOrEmpty()
    }

    /**
     * For example, with no active subscription and a stored ad token this is true. An active
     * subscription turns it false whatever the token is.
     */
    fun shouldShowAds(): Boolean {
        return !prefUtils.isSubscriptionActive && hasAdToken()
    }

    fun isSubscribed(): Boolean {
        return prefUtils.isSubscriptionActive
    }
    /**
     * The property's default getter would have the same JVM name and signature as isSubscribed(),
     * so it is renamed for Java callers.
     */
    @get:JvmName("isSubscribedNow") val isSubscribed: Boolean get() = isSubscribed()

    /** An authorized account made by createNewUser, not a site login. */
    val isAnonymousSession: Boolean
        get() = prefUtils.hasAccessToken && !isSiteAccount()

    fun isSiteAccount(): Boolean {
        // A stale site flag does not count once the access token is gone.
        return prefUtils.hasAccessToken && prefUtils.getBoolean("pref_site_account")
    }

    fun hasSiteAccount(): Boolean = isSiteAccount()

    fun isAuthorized(): Boolean = prefUtils.hasAccessToken

    // The stored account state, under the names the screens read it by.
    val subscription: PreferenceStore get() = prefUtils
    val profile: PreferenceStore get() = prefUtils
    val prefUtilsAlias: PreferenceStore get() = prefUtils
    val account: PreferenceStore get() = prefUtils
    val isAuth: Boolean get() = isAuthorized()
    fun hasSession(): Boolean = isAuthorized()
    // The access token; null or empty for an anonymous visitor.
    val userToken: String? get() = accessToken

    /**
     * The source argument is passed through as the appId of requestNewUser.
     */
    suspend fun requestAuthorization(reason: String, source: String?): Int? = requestNewUser(reason, source)

    // Refreshes the profile settings from the server (loadProfileSettings).
    suspend fun refreshProfile(api: ApiInterface) = loadProfileSettings()

    // Loads profile settings and syncs the push preference with the server
    suspend fun loadProfileSettings() {
        // Does nothing without an access token, since the profile calls need authorization.
        if (!prefUtils.hasAccessToken) {
            return
        }

        // The settings sync and the broadcast run only when the call succeeds. A failed call
        // changes nothing.
        apiInterface.getProfile().onSuccess { response ->
            if (response.settings != null) {
                val receivePush = response.settings?.receivePushNotifications ?: false
                val userReceivePush = prefUtils.getBoolean("pref_receive_push")

                // The local choice wins when the two differ. For example, local true and server
                // false calls setPushNotificationsEnabled(true). When both match, the server value
                // is simply saved.
                if (userReceivePush && !receivePush) {
                    setPushNotificationsEnabled(true)
                } else if (!userReceivePush && receivePush) {
                    setPushNotificationsEnabled(false)
                } else {
                    prefUtils.setBoolean("pref_receive_push", receivePush)
                }

                // Goes through the merchantId setter, so tracking and authorizedFlow are updated
                // too.
                response.settings?.merchantId?.let {
                    merchantId = it
                }
            }

            // Sent for every successful response, even one without settings.
            mainScope.launch {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("user.profile_updated"))
            }
        }
    }

    // Tries to authorise current access token using receipts
    suspend fun loginWithReceipts(purchases: List<ApiInterface.BuySubscriptionRequest>): Int? {
        // Joins any login already in flight instead of starting a second one.
        val task = loginJob
        if (task != null && task.isActive) {
            return loginJob?.await()
        }

        // Returns 0 on success and 1 on a rejected or failed call.
        return ioScope.async {
            var result = 0
            apiInterface.loginPlayInApp(purchases).onSuccess { response ->
                if (response.isSuccess) {
                    firebaseAnalyticsHelper.logLogin("receipt")
                    accessToken = response.token
                    merchantId = response.merchantId

                    // Set after the merchantId setter has emitted, so screens should wait for the
                    // login_finished broadcast to read the site flag.
                    prefUtils.setBoolean("pref_site_account", response.siteAccount)
                    // A new session starts without an ad token.
                    adToken = null

                    result = 0 // success
                    mainScope.launch {
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("user.login_finished"))
                    }
                } else {
                    val errorId = response.errorId
                    // Only these two error ids clear the local session. Any other rejection keeps
                    // it and just returns 1.
                    if ("account_inconsistency" == errorId || "receipt_fetch_fail" == errorId) {
                        reset(
                            reason = errorId,
                            forceLogout = false,
                        )

                        // Offer a feedback report, at most once every five minutes
                        val now = clock.currentTimeMillis()
                        // FeedbackThrottle.lastReportTime is shared across calls. For example,
                        // 299000 ms since the last report rounds down to 4 minutes and is skipped,
                        // while 300000 ms gives 5 and opens the report.
                        if (TimeUnit.MILLISECONDS.toMinutes(now - FeedbackThrottle.lastReportTime) >= 5L) {
                            FeedbackThrottle.lastReportTime = now
                            val builder = StringBuilder()
                            builder.append(appContext.getString(R.string.account_inconsistency_header))
                            builder.append(": ")
                            builder.append(errorId)
                            builder.append("\n")
                            builder.append(appContext.getString(R.string.purchase_timestamp))
                            builder.append(" ")
                            builder.append(now)
                            builder.append("\n")
                            builder.append(appContext.getString(R.string.purchases_list))
                            builder.append("\n")
                            // Each purchase is listed by its orderId when its data parses as JSON
                            // with that field. Otherwise the raw data is used.
                            for (request in purchases) {
                                val orderId = try {
                                    JSONObject(request.data).getString("orderId")
                                } catch (_: JSONException) {
                                    null
                                }
                                builder.append(if (orderId.isNullOrEmpty()) request.data else orderId)
                                builder.append("\n")
                            }
                            val message = builder.toString()

                            // Without a main activity no report is shown, but the throttle time
                            // has already been updated.
                            MireliaApplication.mainActivity?.let { activity ->
                                val intent = Intent(appContext, FeedbackActivity::class.java)
                                intent.putExtra("message", message)
                                intent.putExtra("include_details", true)
                                mainScope.launch {
                                    activity.startActivity(intent)
                                }
                            }
                        }
                    }
                    // Set for every rejected response, whether or not the session was reset.
                    result = 1 // failure
                }

                // Sent after any response that arrives, whether accepted or rejected.
                mainScope.launch {
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("user.profile_updated"))
                }
            }.onFailure {
                // A failed call returns 1 and sends no broadcast.
                result = 1 // failure
            }
            result
        }.also {
            loginJob = it
        }.await()
    }

    // Update FCM token on the server
    suspend fun registerFcmDevice(token: String) {
        // The previously registered token is sent along with the new one so the server can replace
        // it.
        val savedToken = prefUtils.readValue(stringPreferencesKey("pref_gcm_token")) as String?
        apiInterface.registerDevice(
            token,
            savedToken,
            "14.9.5 (596)",
        ).onSuccess { response ->
            if (response.isSuccess) {
                // Saved only when the server accepts it, so after a failure the next call sends
                // the same old token again.
                prefUtils.write(stringPreferencesKey("pref_gcm_token"), token)
            }
        }
    }

    // Request ad token, registering a new user first when not authorised
    suspend fun requestAdToken(appId: String): Boolean? {
        // Already authorized sessions go straight to the shared ad token request.
        if (prefUtils.hasAccessToken) {
            return innerRequestAdToken()
        }

        // A null result or any nonzero code returns false. After success the token now exists, so
        // the recursive call takes the branch above.
        val errorCode = requestNewUser("request_ad_token", appId)
        return if (errorCode == null || errorCode != 0) {
            false
        } else {
            requestAdToken(appId)
        }
    }

    /**
     * Concurrent requests share one job and get the same Boolean.
     */
    private suspend fun innerRequestAdToken(): Boolean? {
        val task = adTokenJob
        if (task != null && task.isActive) {
            return adTokenJob?.await()
        }

        return ioScope.async {
            var received = false
            apiInterface.getAdToken().onSuccess { response ->
                if (response.isSuccess) {
                    // Goes through the setter, so a non-empty token also marks the ad model as
                    // accepted.
                    adToken = response.data
                    received = true
                }
            }
            received
        }.also {
            adTokenJob = it
        }.await()
    }

    // Request access token
    suspend fun requestNewUser(
        reason: String,
        appId: String?,
    ): Int? {
        // Shares loginJob with the other logins, so a request made during a receipt or site login
        // returns that login's code.
        val task = loginJob
        if (task != null && task.isActive) {
            return loginJob?.await()
        }

        return ioScope.async {
            var result = 0
            // Read before the request so a repeated token can keep the current state.
            val oldToken = prefUtils.getAccessToken()
            apiInterface.createNewUser("", reason, appId).onSuccess { response ->
                if (response.isSuccess) {
                    // A missing or different token resets local state first. A server that returns
                    // the same token keeps the current expiry and subscription info.
                    if (oldToken.isNullOrEmpty() || response.token != oldToken) {
                        reset(
                            reason = reason,
                            forceLogout = false,
                        )
                    }
                    firebaseAnalyticsHelper.logLogin("new_user")
                    accessToken = response.token
                    merchantId = response.merchantId
                    prefUtils.setBoolean("pref_site_account", response.siteAccount)
                    adToken = null

                    // Emits again after the site flag is set, since the merchantId setter emitted
                    // before it.
                    authorizedFlow.emit(prefUtils.hasAccessToken)

                    mainScope.launch {
                        val broadcastManager = LocalBroadcastManager.getInstance(appContext)
                        broadcastManager.sendBroadcast(Intent("user.login_finished"))
                        broadcastManager.sendBroadcast(Intent("user.profile_updated"))
                    }
                    result = 0 // success
                } else {
                    // New-user and site logins report failure as 2, while receipt login uses 1.
                    result = 2 // failure
                }
            }.onFailure {
                result = 2 // failure
            }
            result
        }.also {
            loginJob = it
        }.await()
    }

    // Logs in with a site account
    suspend fun requestSiteUser(
        siteToken: String,
        reason: String,
    ): Int? {
        // Joins any login in flight, of any kind, through loginJob.
        val task = loginJob
        if (task != null && task.isActive) {
            return loginJob?.await()
        }

        return ioScope.async {
            var result = 0
            val oldToken = prefUtils.getAccessToken()
            apiInterface.loginWithExternalToken(siteToken, reason).onSuccess { response ->
                if (response.isSuccess) {
                    if (oldToken.isNullOrEmpty() || response.token != oldToken) {
                        reset(
                            reason = reason,
                            forceLogout = false,
                        )
                    }
                    firebaseAnalyticsHelper.logLogin("site_user")
                    accessToken = response.token
                    merchantId = response.merchantId
                    prefUtils.setBoolean("pref_site_account", response.siteAccount)
                    adToken = null

                    mainScope.launch {
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("user.login_finished"))
                    }

                    // Runs inside the login job, and its result does not change the returned 0.
                    updateRemoteSubscriptionStatus("request_site_user")
                    result = 0 // success
                } else {
                    result = 2 // failure
                }
            }.onFailure {
                result = 2 // failure
            }
            result
        }.also {
            loginJob = it
        }.await()
    }

    // Marks user as logged out and resets preferences
    fun reset(
        reason: String?,
        forceLogout: Boolean,
    ) {
        // These clear in both modes: the ad token, the stored expiry and the cached subscription
        // info.
        adToken = null
        setExpirationDate(null)
        subscriptionInfo = null

        // A full reset also clears the token, site flag and merchant, and tells listeners. A
        // forced logout leaves the session in place.
        if (!forceLogout) {
            val merchant = prefUtils.getMerchantId()
            trackingUtils.sendEvent(
                eventName = "User reset",
                params = buildMap {
                    reason?.let { put("reason", it) }
                    merchant?.takeIf { trackingUtils.trackMerchantId }?.let { put("merchant_id", it) }
                },
            )

            // The setter also clears the Block Store copy by writing zero bytes.
            accessToken = null
            prefUtils.setBoolean("pref_site_account", false)
            merchantId = null

            // Run in a coroutine because emit is a suspend call and reset is not.
            ioScope.launch {
                authorizedFlow.emit(prefUtils.hasAccessToken)
            }

            mainScope.launch {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("user.login_finished"))
            }
        }

        // After a forced logout with the token still present, the subscription is fetched again to
        // rebuild the state that was just cleared.
        if (forceLogout && prefUtils.hasAccessToken) {
            ioScope.launch {
                updateRemoteSubscriptionStatus("user_reset")
            }
        }
    }

    // Set user push preference
    suspend fun setPushNotificationsEnabled(receivePush: Boolean) {
        // Needs an access token, like the other profile calls.
        if (!prefUtils.hasAccessToken) {
            return
        }

        // Only the push field is set on a fresh settings object.
        val settings = ProfileResponse.ProfileSettings()
        settings.receivePushNotifications = receivePush
        apiInterface.updateProfileSettings(settings).onSuccess { response ->
            val receive = response.settings?.receivePushNotifications ?: return
            prefUtils.setBoolean(
                "pref_receive_push",
                receive,
            )
        }
    }

    /**
     * The subscription date is written before the expiry, so the active check still sees the state
     * from before this call.
     */
    fun setExpirationDate(expirationDate: Date?) {
        // Stored as epoch milliseconds. Null clears the expiration.
        // The moment a subscription turns active on this device is kept as its subscription date.
        if (expirationDate != null && !prefUtils.isSubscriptionActive) prefUtils.setLong(clock.currentTimeMillis(), "pref_subscription_date")
        prefUtils.write(longPreferencesKey("pref_expiration_date"), expirationDate?.time)
    }

    // Synchronises store purchases with server and/or app account
    suspend fun syncPurchases(
        purchases: ArrayList<String>,
        signatures: ArrayList<String>,
    ): Int? {
        // Site accounts return 0 without contacting the server.
        if (isSiteAccount()) {
            return 0 // uses site account, do not check
        }
        // An empty list returns 1. Signatures must have at least as many entries as purchases,
        // because they are read by the same index.
        if (purchases.isEmpty()) {
            return 1 // empty purchases
        }

        val buy = ArrayList<ApiInterface.BuySubscriptionRequest>()
        for (index in purchases.indices) {
            buy.add(
                ApiInterface.BuySubscriptionRequest(
                    purchases[index],
                    signatures[index],
                ),
            )
        }

        var result: Int? = null
        apiInterface.syncInAppPlay(buy).onSuccess { response ->
            if (!response.isSuccess) {
                // On account_inconsistency the session is cleared and the same receipts are used
                // to log in again, and that login's code is returned.
                if ("account_inconsistency" == response.errorId) {
                    reset(
                        reason = response.errorId,
                        forceLogout = false,
                    )
                    result = loginWithReceipts(buy)
                } else {
                    mainScope.launch {
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("user.profile_updated"))
                    }
                    result = 1 // failure
                }
            } else {
                val subscriptionStatus = response.subscriptionStatus
                // An inactive or missing status leaves the expiry as is here. The status refresh
                // below may clear it.
                if (subscriptionStatus != null && subscriptionStatus.active) {
                    setExpirationDate(Date(subscriptionStatus.end))
                }
                // The returned code comes from the subscription refresh, not from the sync.
                result = updateRemoteSubscriptionStatus("sync_purchases")
            }
        }.onFailure {
            result = 1 // failure
        }
        return result
    }

    // Fetches the subscription status from the server
    suspend fun updateRemoteSubscriptionStatus(reason: String): Int? {
        // Returns 1 at once without an access token.
        if (!prefUtils.hasAccessToken) {
            return 1 // failure
        }

        // Callers that arrive during a refresh share its result.
        val task = subscriptionStatusJob
        if (task != null && task.isActive) {
            return subscriptionStatusJob?.await()
        }

        return ioScope.async {
            var result = 0
            apiInterface.getSubscriptionStatus(reason).onSuccess { response ->
                if (response.isSuccess) {
                    subscriptionInfo = response.subscriptionInfo

                    // A missing status leaves the expiry alone, while an inactive one clears it.
                    response.subscriptionStatus?.let {
                        val expire = if (it.active) Date(it.end) else null
                        setExpirationDate(expire)
                    }

                    response.merchantId?.let { merchantId ->
                        this@User.merchantId = merchantId
                    }

                    result = 0 // success
                    // Emitted only on an accepted response.
                    authorizedFlow.emit(prefUtils.hasAccessToken)
                } else {
                    result = 1 // failure
                }

                mainScope.launch {
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("user.profile_updated"))
                }
            }.onFailure {
                result = 1 // failure
            }
            // The job slot is cleared at the end of the work, and a finished job no longer counts
            // as active.
            subscriptionStatusJob = null
            result
        }.also {
            subscriptionStatusJob = it
        }.await()
    }

    // Restores the access token saved in Block Store
    private fun restoreAccessToken() {
        // Any Block Store error counts as no saved token.
        ioScope.launch {
            val bytes = try {
                blockstoreClient.retrieveBytes().await()
            } catch (_: Throwable) {
                null
            }
            // Empty or missing data leaves preferences untouched.
            val token = if (bytes != null) String(bytes, Charsets.UTF_8) else null
            if (!token.isNullOrEmpty()) {
                // Writes straight to the DataStore rather than through the accessToken setter, so
                // the restored token is not written back to Block Store and authorizedFlow is not
                // emitted.
                with(prefUtils) { prefUtils.context.dataStore }.edit {
                    it[stringPreferencesKey("pref_access_token")] = token
                }
            }
        }
    }

    object PurchaseError

    companion object
}
