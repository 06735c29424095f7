/*
 * Shows a support form with an email field, a message field and an attach-purchases checkbox, and
 * sends its contents to the feedback API together with a device and account report. onCreate
 * inflates the layout, checks that every required child view is present, binds it and prefills the
 * message and the checkbox from intent extras. sendFeedback takes the activity and an optional
 * subject, validates the input and builds the report on the calling thread. It then posts the
 * report from a coroutine on the IO dispatcher. Both methods share the binding field, which
 * onDestroy clears.
 */
package com.zenvivex.mirelia.ui.feedback

import android.app.ProgressDialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.billing.BillingManager
import app.billing.SubscriptionUtils
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.databinding.ActivitySupportBinding
import com.zenvivex.mirelia.infrastructure.models.SubscriptionPayloadRequest
import com.zenvivex.mirelia.infrastructure.models.User
import com.google.android.material.appbar.MaterialToolbar
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.browse.MenuCallback
import network.NetworkMonitor
import notifications.NotificationExtensions
import app.time.Clock
import com.appsflyer.AppsFlyerLib
import com.squareup.picasso.Picasso as ImageLoader
import app.billing.PreferenceStore
import app.billing.TrackingUtils
import androidx.viewbinding.ViewBindings
import android.view.View
import okhttp3.MultipartBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

@AndroidEntryPoint
class FeedbackActivity : Hilt_FeedbackActivity() {

    /**
     * Null before onCreate binds it and after onDestroy clears it; every read uses safe calls, so
     * those phases yield null instead of crashing.
     */
    var binding: ActivitySupportBinding? = null

    @Inject lateinit var user: User

    @Inject lateinit var trackingUtils: TrackingUtils

    @Inject lateinit var prefUtils: PreferenceStore
    @Inject lateinit var imageLoader: ImageLoader
    @Inject lateinit var apiInterface: ApiInterface
    @Inject lateinit var clock: Clock

    @Inject lateinit var networkHelper: NetworkMonitor

    @Inject lateinit var tracker: BillingManager

    /**
     * Built on first access rather than at construction, when the activity can already serve as a
     * context.
     */
    val notificationHelper by lazy { NotificationExtensions(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones are locked to portrait, while devices where the is_tablet resource is true keep
        // the default orientation.
        if (!resources.getBoolean(R.bool.is_tablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        val view = layoutInflater.inflate(R.layout.activity_support, null, false)
        // Tracks the view being looked up so a missing one can be reported by name
        var missingId = R.id.attach_purchases_checkbox
        // The nested checks run in a fixed order: checkbox, email, message, toolbar, then divider.
        // They stop at the first null, which leaves missingId on that view's id.
        val attachPurchasesCheckbox = ViewBindings.findChildViewById<View>(view, missingId) as CheckBox?
        if (attachPurchasesCheckbox != null) {
            missingId = R.id.email_field
            val emailField = ViewBindings.findChildViewById<View>(view, missingId) as EditText?
            if (emailField != null) {
                missingId = R.id.message_field
                val messageField = ViewBindings.findChildViewById<View>(view, missingId) as EditText?
                if (messageField != null) {
                    missingId = R.id.top_app_bar
                    val topAppBar = ViewBindings.findChildViewById<View>(view, missingId) as MaterialToolbar?
                    if (topAppBar != null) {
                        missingId = R.id.top_app_bar_divider
                        val topAppBarDivider = ViewBindings.findChildViewById<View>(view, missingId)
                        if (topAppBarDivider != null) {
                            // Reaching here means all five lookups succeeded; the cast assumes the
                            // layout's root is a LinearLayout.
                            val root = view as LinearLayout
                            binding = ActivitySupportBinding.bind(root)
                            setContentView(root)

                            setSupportActionBar(binding?.topAppBar)
                            supportActionBar?.setDisplayHomeAsUpEnabled(true)

                            // Both extras are optional. A missing message leaves the field empty,
                            // and a missing include_details leaves the checkbox unchecked.
                            val extras = intent.extras
                            if (extras != null) {
                                binding?.messageField?.setText(extras.getString("message"))
                                binding?.attachPurchasesCheckbox?.isChecked = extras.getBoolean("include_details", false)
                            }
                            // Tied to this activity's lifecycle, the menu provider is active only
                            // while the activity is resumed and is removed when it is destroyed.
                            this.addMenuProvider(MenuCallback(1, this), this, Lifecycle.State.RESUMED)
                            // Returning here skips the throw below, which is reached only when a
                            // lookup failed.
                            return
                        }
                    }
                }
            }
        }
        // Example: a layout without message_field fails the third check, so the message reports
        // that id's full resource name.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dropping the binding releases the view tree; later safe-call reads through it give null.
        binding = null
    }

    companion object {
        /**
         * Everything up to the launch runs on the caller's thread and reads views directly. A
         * blank email or message makes it return without any message from this method, while a
         * malformed email shows a toast.
         */
        @JvmStatic
        fun sendFeedback(activity: FeedbackActivity, subject: String?) {
            // The email is trimmed, so a field holding only spaces counts as empty and ends the
            // send.
            val email = activity.binding?.emailField?.text?.toString()?.trim()

            if (email.isNullOrEmpty()) {
                return
            }

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(activity, R.string.malformed_email, Toast.LENGTH_SHORT).show()
                return
            }

            // A false result ends the attempt before the message is read or any report is built.
            if (!activity.networkHelper.refreshConnectivity(true)) {
                return
            }

            val message = activity.binding?.messageField?.text?.toString()?.trim()

            if (message.isNullOrEmpty()) {
                return
            }

            // The report is built synchronously before the progress dialog appears. Each line is a
            // label and a value, and optional values such as the device model, the install id, the
            // tokens, the ad id and the expiry are left out when absent rather than printed as
            // null.
            val body = with(StringBuilder()) {
                val deviceName = Build.MODEL
                if (deviceName.isNotEmpty()) {
                    append("Device: $deviceName")
                    appendLine()
                }

                append("Android version: ${Build.VERSION.RELEASE}")
                appendLine()

                append("Android version SDK: ${Build.VERSION.SDK_INT}")
                appendLine()

                append("Android version incremental: ${Build.VERSION.INCREMENTAL}")
                appendLine()

                append("Android security patch: ${Build.VERSION.SECURITY_PATCH}")
                appendLine()

                append("Android build ID: ${Build.ID}")
                appendLine()

                append("Android fingerprint: ${Build.FINGERPRINT}")
                appendLine()

                // trimIndent removes the shared leading indent, so both lines start at column
                // zero.
                append("""
                    App ID: com.zenvivex.mirelia
                    App version: 14.9.5 (596)
                    """.trimIndent())
                appendLine()

                val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
                if (appsFlyerId != null) {
                    append("AppsFlyer ID: $appsFlyerId")
                    appendLine()
                }

                val timeZone = TimeZone.getDefault()
                // The false argument selects the standard-time short name, followed by the zone id
                // in parentheses, for example "Timezone: CET (Europe/Paris)".
                val timeZoneString = "Timezone: ${timeZone.getDisplayName(false, TimeZone.SHORT)}" +
                        " (${timeZone.id})"

                append(timeZoneString)
                appendLine()

                // Written as raw epoch milliseconds from the injected clock, so it can be compared
                // with the local rendering that follows.
                append("Current device time (GMT): ${activity.clock.currentTimeMillis()}")
                appendLine()

                // One formatter serves both local timestamps. It uses the default time zone, and
                // the trailing Z adds the numeric offset, such as +0100.
                val sdfDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
                val now = Date(activity.clock.currentTimeMillis())
                val strDate = sdfDate.format(now)

                append("Current device time (local): $strDate")
                // The blank line separates the device details from the account details.
                appendLine(); appendLine()

                val accessToken = activity.user.prefUtils.getAccessToken()

                if (accessToken != null) {
                    append("Access token: $accessToken")
                    appendLine()
                }

                val adToken = activity.user.adToken

                if (adToken != null) {
                    append("Ad token: $adToken")
                    appendLine()
                }

                val adId = activity.trackingUtils.googleAdId

                if (adId != null) {
                    append("Advertising ID: $adId")
                    appendLine()
                }

                append("Subscription active: ${activity.user.prefUtils.isSubscriptionActive}")
                appendLine()

                // Only when an expiry exists are both its epoch milliseconds and its local
                // rendering added.
                val expirationDate = activity.user.prefUtils.expirationDate

                if (expirationDate != null) {
                    append("Subscription active till (GMT): ${expirationDate.time}")
                    appendLine()

                    val expDateStr = sdfDate.format(expirationDate)
                    append("Subscription active till (local): $expDateStr")
                    appendLine()
                }

                append("First run timestamp (GMT): ${activity.prefUtils.getLong("first_run_timestamp")}")
                appendLine()

                // Three values joined by pipes: the default JVM language, the app-level locales as
                // language tags, and the debug_locale_string resource as resolved for the current
                // configuration. ifEmpty turns an empty tag list into null, which the template
                // prints as the word null.
                val languageString = "Language: ${Locale.getDefault().language} | " +
                        "${AppCompatDelegate.getApplicationLocales().toLanguageTags().ifEmpty { null }} | " +
                        activity.getString(R.string.debug_locale_string)

                append(languageString)
                appendLine()

                toString()
            }

            // The dialog is indeterminate and not cancelable, so it stays until one of the result
            // branches dismisses it on the UI thread.
            val progressDialog = ProgressDialog(activity).apply {
                isIndeterminate = true
                setCancelable(false)
                setMessage(activity.getString(R.string.feedback_sending))
                show()
            }

            // The request runs on the IO dispatcher. All UI work goes back through
            // runOnUiThread.
            activity.lifecycleScope.launch(Dispatchers.IO) {
                // sb stays empty unless the checkbox is ticked, and an empty sb later becomes a
                // null attachment.
                val sb = StringBuilder()
                if (activity.binding?.attachPurchasesCheckbox?.isChecked == true) {
                    val subscriptionRequest = SubscriptionPayloadRequest()

                    // The three SubscriptionUtils values are stored on a request object and then
                    // written in this order, each under its own heading: payload, billing data,
                    // remote config.
                    subscriptionRequest.payload = SubscriptionUtils.getDebugPayload()
                    subscriptionRequest.billingResponse = SubscriptionUtils.getDebugData()
                    subscriptionRequest.remoteConfig = SubscriptionUtils.getCustomJsonString(false)

                    sb.append("Subscription payload:")
                    sb.appendLine()
                    sb.append(subscriptionRequest.payload)
                    sb.appendLine(); sb.appendLine()

                    sb.append("Billing data:")
                    sb.appendLine()
                    sb.append(subscriptionRequest.billingResponse)
                    sb.appendLine(); sb.appendLine()

                    sb.append("Remote config:")
                    sb.appendLine()
                    sb.append(subscriptionRequest.remoteConfig)
                    sb.appendLine()
                }

                activity.notificationHelper.wipeHistory()

                // Example: subject Bug, message Crash and an unticked box give Bug, a blank line,
                // then the report ending in Crash. A null or empty subject and a null attachment
                // are dropped from the join rather than leaving blank sections.
                val attachedPurchases = if (sb.isNotEmpty()) sb.toString() else null

                // The form carries the subject, the diagnostic header with the message, and the
                // attached purchases in one text part.
                val feedbackText = listOfNotNull(subject?.takeIf { it.isNotEmpty() }, "$body\n$message", attachedPurchases)
                    .joinToString("\n\n")

                // The two trailing nulls fill postFeedback parameters not used here. The block's
                // boolean result becomes response.
                val response = with(activity.apiInterface.postFeedback(
                    MultipartBody.Part.createFormData("feedbackText", feedbackText),
                    MultipartBody.Part.createFormData("email", email),
                    null,
                    null,
                )) {
                    val response = this.getOrNull()

                    // Success needs a non-null body that reports success. Any other reply keeps the
                    // activity open so the user can retry.
                    if (response != null && response.isSuccess()) {
                        // finish runs only after the toast and the dismissal, all inside the same
                        // UI-thread block.
                        activity.runOnUiThread {
                            Toast.makeText(activity, R.string.done_feedback_send, Toast.LENGTH_SHORT).show()
                            progressDialog.dismiss()
                            activity.finish()
                        }
                        true
                    } else {
                        activity.runOnUiThread {
                            Toast.makeText(activity, R.string.feedback_send_generic_error, Toast.LENGTH_SHORT).show()
                            progressDialog.dismiss()
                        }
                        false
                    }
                }

                // Only a successful send reaches this second wipeHistory call.
                if (response) {
                    activity.notificationHelper.wipeHistory()
                }
            }
        }

        private const val mode = 0
    }
}
