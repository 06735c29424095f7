/*
 * Builds the profile screen. onCreateView wires the click handlers for purchase, gift, consent,
 * login, support, downloads folder, dark mode, legal pages and language. It then fills the
 * subscription and promo labels from the injected User, ConfigHelper and PromoManager. Views are
 * reached through a nullable binding that exists only between onCreateView and onDestroyView, so
 * later updates use binding?. and do nothing once the view is gone. reloadData runs after a
 * background user reload, on every onResume, and on each "user.profile_updated" local broadcast
 * received while resumed. The fragment is also the login-mode listener, whose callbacks open the
 * login-code screen, a QR scanner or an email prompt.
 */
package com.zenvivex.mirelia.ui.profile

import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ProfileFragmentBinding
import com.zenvivex.mirelia.infrastructure.ads.AdsProvidersManager
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.PromoSubscription
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.infrastructure.utils.ConfigHelper
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.zenvivex.mirelia.infrastructure.utils.PromoManager
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.StringUtils
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.MainActivity
import com.zenvivex.mirelia.ui.dialogs.SamsungEnergySavingDialog
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity
import com.zenvivex.mirelia.ui.reader.ReaderFragment
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

import dagger.hilt.android.AndroidEntryPoint

import java.text.DateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import callbacks.EventReceiver

@AndroidEntryPoint
class ProfileFragment : Hilt_ProfileFragment(), EventReceiver, LoginModeSelectionBottomSheet.LoginModeSelectionListener {
    /**
     * Supplies merchant id, subscription state, end date and promo eligibility; this screen also
     * calls reloadUser and resetData on it.
     */
    @Inject
    lateinit var user: User

    @Inject
    lateinit var apiInterface: ApiInterface

    @Inject
    lateinit var router: Router

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var configHelper: ConfigHelper

    @Inject
    lateinit var prefUtils: PrefUtils

    @Inject
    lateinit var promoManager: PromoManager

    @Inject
    lateinit var adsProvidersManager: AdsProvidersManager

    /**
     * Nullable so the view tree is not kept past onDestroyView; broadcast, coroutine and dialog
     * callbacks can still fire later and reach views only through binding?.
     */
    private var binding: ProfileFragmentBinding? = null

    public override fun getTitle(): String {
        return getString(R.string.menu_profile)
    }

    /**
     * Registered in a field initializer, which happens before the fragment is created, as the
     * Activity Result API requires. A null result or null contents (cancelled or failed scan)
     * shows the failure toast. Contents that processQrContents rejects show the unsupported toast.
     */
    private val scanQr = registerForActivityResult(ScanContract()) { result ->
        run {
            val qrContents = result?.contents
            if (qrContents == null) {
                Toast.makeText(context, R.string.failed_to_scan_qr, Toast.LENGTH_LONG).show()
                return@registerForActivityResult
            }
            if (!processQrContents(qrContents)) {
                Toast.makeText(context, R.string.qr_unsupported, Toast.LENGTH_LONG).show()
            }
        }
    }

    override val trackingScreenName: String = "Profile"

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val binding = ProfileFragmentBinding.inflate(inflater, container, false)
        this.binding = binding

        binding.buySubsButtonLayout.setOnClickListener { buyHere ->
            LayoutUtils.openPurchaseScreen(buyHere.context)
        }
        // The gift entry is wired and shown only when the ads region equals "ru"; any other value
        // hides it.
        if (adsProvidersManager.getRegion() == "ru") {
            binding.giftButtonLayout.setOnClickListener { buyHere ->
                LayoutUtils.openGiftScreen(buyHere.context)
            }
            ViewUtils.show(binding.giftButtonLayout)
        } else {
            ViewUtils.hide(binding.giftButtonLayout)
        }
        // The consent button needs a MainActivity host that reports GDPR applicability and config
        // with free access enabled; otherwise it is GONE and takes no space.
        val mainActivity = activity as MainActivity?
        if (mainActivity != null && mainActivity.isAppIsSubjectToGdpr && configHelper.isFreeAccessEnabled) {
            binding.gdprConsentButton.visibility = View.VISIBLE
            binding.gdprConsentButton.setOnClickListener {
                mainActivity.presentGoogleConsentForm()
            }
        } else {
            binding.gdprConsentButton.visibility = View.GONE
        }
        binding.loginChallengeButtonLayout.setOnClickListener { loginWithCode() }
        // Users with a purchased subscription get the purchase screen again. Others go to the
        // store's subscription page, filtered to their SKU and this package when subscriptionInfo
        // has a SKU, and unfiltered otherwise.
        binding.manageSubsButtonLayout.setOnClickListener { buyHere: View ->
            if (user.hasPurchasedSubscription) {
                LayoutUtils.openPurchaseScreen(buyHere.context)
            } else {
                val subscriptionSKU = user.subscriptionInfo?.sku
                if (subscriptionSKU != null) {
                    val url = "https://play.google.com/store/account/subscriptions?sku=" + subscriptionSKU + "&package=" + buyHere.context.packageName
                    LayoutUtils.openUrl(url, buyHere.context)
                } else {
                    val url = "https://play.google.com/store/account/subscriptions"
                    LayoutUtils.openUrl(url, buyHere.context)
                }
            }
        }
        binding.merchantIdButton.setOnClickListener { copyMerchantId() }
        binding.resetButton.setOnClickListener { resetUser() }
        binding.supportButtonLayout.setOnClickListener {
            val intent = Intent(requireActivity(), FeedbackActivity::class.java)
            startActivity(intent)
        }
        // The stored state is assigned before the listener is attached, so this initial set is not
        // written back to prefs.
        binding.freeTimeAnnouncementSwitch.isChecked = prefUtils.isFreeTimeAnnouncementEnabled
        binding.freeTimeAnnouncementSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            prefUtils.isFreeTimeAnnouncementEnabled = isChecked
        }
        reloadDownloadsTargetLabel()
        // Null entries (volumes with no directory) are filtered out before mapping, so the tapped
        // index matches downloadsPaths[index]. With primary storage plus a card, two paths are
        // offered, and the chosen one is stored and shown.
        binding.downloadsLayout.setOnClickListener { layout ->
            val downloadsPaths = ContextCompat.getExternalFilesDirs(layout.context, null).filterNotNull().map { file -> file.absolutePath }
            val builder: AlertDialog.Builder = AlertDialog.Builder(layout.context)
            builder.setTitle(R.string.where_to_save_downloads)
                    .setItems(downloadsPaths.toTypedArray()) { _, index ->
                        prefUtils.downloadsPath = downloadsPaths[index]
                        reloadDownloadsTargetLabel()
                    }
            builder.show()
        }
        // As with the free-time switch, the state is set before the listener. Unchecking falls
        // back to following the system rather than forcing light mode.
        binding.darkModeSwitch.isChecked = prefUtils.isDarkModeEnabled
        binding.darkModeSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            prefUtils.isDarkModeEnabled = isChecked
            AppCompatDelegate.setDefaultNightMode(if (isChecked) { AppCompatDelegate.MODE_NIGHT_YES } else { AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM })
        }

        binding.privacyButton.setOnClickListener { LayoutUtils.openPrivacyPolicy(it.context) }
        binding.termsButton.setOnClickListener { LayoutUtils.openTerms(it.context) }
        binding.licensesButton.setOnClickListener { openLicenses() }
        var appVersion = getString(R.string.app_name) + " 14.4.1"
        val engineVersions = ReaderFragment.getEngineVersions(requireContext())
        // Picks the larger of the two engine versions and ignores nulls, which relies on that type
        // being comparable. If both are null, no reader suffix is added.
        val preferredEngine = listOfNotNull(engineVersions.second, engineVersions.first).maxOrNull()
        if (preferredEngine != null) {
            appVersion += " (" + getString(R.string.reader_version, preferredEngine.version) + ")"
        }
        binding.appVersionLabel.text = appVersion
        binding.appVersionLabel.setOnClickListener { LayoutUtils.openUrl("https://play.google.com/store/apps/details?id=com.zenvivex.mirelia", it.context) }

        // The user reload runs on IO and the labels refresh on Main. lifecycleScope cancels the
        // job when the fragment is destroyed, and reloadData also returns early once the fragment
        // has no context.
        lifecycleScope.launch(Dispatchers.IO) {
            user.reloadUser("profile_screen")
            withContext(Dispatchers.Main) {
                reloadData()
            }
        }

        // Shown when LayoutUtils.isSamsungDevice is true and the prefs flag is still unset; this
        // screen never sets the flag itself.
        if (LayoutUtils.isSamsungDevice() && !prefUtils.isEnergySavingDialogShown) {
            SamsungEnergySavingDialog.newInstance("Profile screen opened").show(childFragmentManager, SamsungEnergySavingDialog.tag)
        }
        // The promo button is drawn first from cached promos. A network refresh followed by a
        // redraw on Main happens only when the cache is null or empty and the user is
        // promo-eligible.
        updatePromoButtonVisibility()
        if (promoManager.getPromos().isNullOrEmpty() && user.isPromoAvailable) {
            lifecycleScope.launch(Dispatchers.IO) {
                promoManager.refreshPromos()
                withContext(Dispatchers.Main) {
                    updatePromoButtonVisibility()
                }
            }
        }

        // From API 33 the system offers per-app language settings, so the in-app picker is hidden
        // there.
        if (Build.VERSION.SDK_INT >= 33) {
            binding.languageLayout.visibility = View.GONE
        } else {
            val appLocale = prefUtils.getAppLanguage()
            // Stored codes ru, en, de and uk map to names; any other value, null included, is
            // shown as the system language.
            val currentLanguage = when (appLocale) { "ru" -> getString(R.string.russian); "en" -> getString(R.string.english); "de" -> getString(R.string.german); "uk" -> getString(R.string.ukrainian); else -> getString(R.string.system_language) }
            binding.currentLanguageLabel.text = currentLanguage
            binding.languageLayout.setOnClickListener { layout ->
                val builder: AlertDialog.Builder = AlertDialog.Builder(layout.context)
                builder.setTitle(R.string.app_language).setItems(R.array.language) { _, which ->
                    val language = when (which) { 1 -> "en"; 2 -> "ru"; 3 -> "de"; 4 -> "uk"; else -> null }
                    prefUtils.setAppLanguage(language)
                    // German is applied as region-specific de-DE while the stored code is plain
                    // "de". A null locale gives a null tag and an empty locale list, which
                    // setApplicationLocales treats as following the system.
                    val locale = when (which) { 1 -> Locale.ENGLISH; 2 -> Locale.forLanguageTag("ru"); 3 -> Locale.GERMANY; 4 -> Locale.forLanguageTag("uk"); else -> null }
                    val appLocale = LocaleListCompat.forLanguageTags(locale?.toLanguageTag())
                    AppCompatDelegate.setApplicationLocales(appLocale)
                }
                builder.show()
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so that callbacks arriving during teardown already see a null
        // binding.
        binding = null
        super.onDestroyView()
    }


    override fun onPause() {
        // The same receiver instance registered in onResume must be passed here, which is why it
        // is a single val field.
        LocalBroadcastManager.getInstance(
                requireContext()
        ).unregisterReceiver(
                mSubscriptionStatusUpdateListener
        )
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Broadcasts sent while paused are missed, so data is reloaded before the receiver is
        // registered again to catch up on changes made in the meantime.
        reloadData()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
                mSubscriptionStatusUpdateListener, IntentFilter("user.profile_updated"))
        val mainActivity = activity as AppCompatActivity?
        mainActivity?.supportActionBar?.elevation = resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat()
    }

    private fun openLicenses() {
        val safeActivity = activity ?: return
        startActivity(Intent(safeActivity, OssLicensesMenuActivity::class.java))
    }

    /**
     * Returns true only for a URI whose host is "auth" or "route", possibly after redirecting
     * through a deep-link query parameter. The scheme-specific part is trimmed, its leading
     * slashes are stripped, and the result goes to router.openRoute with source "qr_scan".
     * Example: a scheme-specific part of "//route/news" yields "route/news", so the host stays at
     * the front of the value.
     */
    fun processQrContents(qrContents: String?): Boolean {
        // Trims the opaque part and strips its leading slashes
        fun opaqueUrlToInnerPart(url: String): String {
            return StringUtils.trimStart(url.trim { it <= ' ' }, "/")
        }
        qrContents ?: return false
        var uri = Uri.parse(qrContents)
        val scheme = uri.scheme
        val safeContext = requireContext()
        // For a non-app scheme, af_dp is checked first and deep_link_value second. If neither is
        // present, the original URI is examined as it is.
        if (!router.isAppScheme(scheme, safeContext)) {
            val appsflyerUrl = uri.getQueryParameter("af_dp") ?: uri.getQueryParameter("deep_link_value") // Also check AppsFlyer QR code format
            if (appsflyerUrl != null) {
                uri = Uri.parse(appsflyerUrl)
            }
        }
        // A URI with no host, such as an opaque or malformed one, is rejected.
        val host = uri.host ?: return false
        if (host == "auth" || host == "route") {
            val value = opaqueUrlToInnerPart(uri.schemeSpecificPart)
            router.openRoute(value, "qr_scan")
            return true
        }
        return false
    }

    override fun requestLoginCode() {
        // A null email makes LoginCodeFragment start without a prefilled address.
        requestCode(null)
    }

    override fun scanQr() {
        val options = ScanOptions()
        options.setDesiredBarcodeFormats(ScanOptions.QR_CODE)
        options.setOrientationLocked(false)
        options.setPrompt(getString(R.string.qr_scanner_prompt))
        options.setCameraId(0) // Use a specific camera of the device
        options.setBeepEnabled(true)
        options.setBarcodeImageEnabled(true)

        // The result arrives in the scanQr launcher callback declared near the top of the class.
        scanQr.launch(options)
    }

    override fun sendCodeToEmail() {
        showAlertDialogWithTextInput()
    }

    /**
     * Forwards login-sheet events to tracking under the fixed screen name "profile".
     */
    override fun sendEvent(eventName: String, eventValue: Int) {
        trackingUtils.trackScreenEvent(
                eventName,
                "profile",
                eventValue
        )
    }

    private val mSubscriptionStatusUpdateListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            reloadData()
        }
    }

    /**
     * Returns early when the fragment is detached, and each view update is skipped when the
     * binding is gone. An active subscription with a known end date gets an expiry label; every
     * other case shows free-access or intro text.
     */
    fun reloadData() {
        // Get the safe context
        val safeContext = context ?: return

        val merchantId = user.merchantId
        // Null and empty merchant ids both show the missing-id text.
        if (!merchantId.isNullOrEmpty()) {
            binding?.merchantIdButton?.text = safeContext.getString(R.string.merchant_id_format, merchantId)
        } else {
            binding?.merchantIdButton?.text = safeContext.getString(R.string.missing_merchant_id)
        }
        val subscribedUser = user.isSubscriptionActive
        val endDate = user.subscriptionEndDate
        if (subscribedUser && null != endDate) {
            val today = Date()
            val differenceMilliSeconds = endDate.time - today.time
            // toDays truncates toward zero. For example, 36 hours left gives 1, 5 hours gives 0,
            // and an end date already 3 days past gives -3.
            val daysToEnd = TimeUnit.MILLISECONDS.toDays(differenceMilliSeconds)

            // With 36 hours left, the tomorrow text includes the date. With 5 hours left, the
            // hours plural is used. Under one hour, or up to a day overdue (hours 0 or negative),
            // the in-an-hour text is shown. Two or more days in either direction, negative
            // included, falls to the dated text.
            val labelText = when (daysToEnd) {
                1L -> {
                    val formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(endDate)
                    safeContext.getString(R.string.subs_expiration_tomorrow, formattedDate)
                }
                0L -> {
                    val hoursToEnd = TimeUnit.MILLISECONDS.toHours(differenceMilliSeconds).toInt()
                    if (hoursToEnd > 0) {
                        val declensionHours = safeContext.resources.getQuantityString(R.plurals.hours, hoursToEnd, hoursToEnd)
                        safeContext.getString(R.string.subs_expiration_hours_format, declensionHours)
                    } else {
                        safeContext.getString(R.string.subs_expiration_in_hour)
                    }
                }
                else -> {
                    val formattedDate = DateFormat.getDateInstance(DateFormat.MEDIUM).format(endDate)
                    safeContext.getString(R.string.subs_expiration_format, formattedDate)
                }
            }
            binding?.subsStatusLabel?.text = labelText

            binding?.subsLabel?.text = safeContext.getString(R.string.switch_or_cancel_subscription)
            binding?.subsLabelNote?.text = safeContext.getString(R.string.on_website)
            binding?.subsLabelNote?.visibility = View.VISIBLE
            // In this branch the buy button is shown and the manage button is hidden. The other
            // branch hides manage but leaves buy visibility as the layout or an earlier call set
            // it.
            binding?.buySubsButtonLayout?.visibility = View.VISIBLE
            binding?.manageSubsButtonLayout?.visibility = View.GONE
            binding?.freeTimeAnnouncementLabel?.visibility = View.GONE
            binding?.freeTimeAnnouncementSwitch?.visibility = View.GONE
        } else {
            // Without an active subscription, the free-time announcement toggle is offered only
            // while config enables free access.
            if (configHelper.isFreeAccessEnabled) {
                binding?.subsStatusLabel?.text = safeContext.getString(R.string.free_access_active)
                binding?.freeTimeAnnouncementLabel?.visibility = View.VISIBLE
                binding?.freeTimeAnnouncementSwitch?.visibility = View.VISIBLE
            } else {
                binding?.subsStatusLabel?.text = safeContext.getString(R.string.subscriptions_intro)
                binding?.freeTimeAnnouncementLabel?.visibility = View.GONE
                binding?.freeTimeAnnouncementSwitch?.visibility = View.GONE
            }

            binding?.subsLabel?.text = safeContext.getString(R.string.subscribe)
            binding?.subsLabelNote?.text = safeContext.getString(R.string.subscribe_desc)
            binding?.subsLabelNote?.visibility = View.VISIBLE
            binding?.manageSubsButtonLayout?.visibility = View.GONE
        }

        updatePromoButtonVisibility()
    }

    private fun reloadDownloadsTargetLabel() {
        val label = binding?.downloadsLabelNote ?: return

        var downloadsPath = prefUtils.downloadsPath
        if (downloadsPath == null) {
            // Falls back to the app's primary external files directory, and to the
            // internal-storage text when that directory is null.
            downloadsPath = context?.getExternalFilesDir(null)?.absolutePath ?: getString(R.string.internal_storage)
        }
        label.text = downloadsPath
    }

    private fun requestCode(email: String?) {
        val fragment = LoginCodeFragment.newInstance(email)
        router.navigateTo(fragment)
    }

    private fun requestCodeToEmail(email: String?) {
        // A null or invalid address only shows a toast and opens nothing. A valid one opens
        // LoginCodeFragment with the email.
        if (email == null || !ViewUtils.isValidEmail(email)) {
            Toast.makeText(context, R.string.invalid_email_format, Toast.LENGTH_SHORT).show()
            return
        }
        requestCode(email)
    }

    /**
     * Three choices: cancel, reset while keeping authentication, or reset all user data.
     */
    private fun resetUser() {
        val mainActivity = activity as AppCompatActivity? ?: return
        val builder = AlertDialog.Builder(mainActivity)
        builder.setTitle(R.string.reset_user_alert_title)
        builder.setMessage(R.string.reset_user_alert_message)
        builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        builder.setNeutralButton(R.string.keep_auth) { _, _ -> resetUser(keepAuth = true) }
        builder.setPositiveButton(R.string.reset_all_user_data) { _, _ -> resetUser(keepAuth = false) }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun resetUser(keepAuth: Boolean) {
        val mainActivity = activity as AppCompatActivity? ?: return
        // Playback is force-paused through a local broadcast before the reset, then the activity
        // back stack is popped. Only after that is user data reset and the labels redrawn.
        if (PlayerService.isRunning()) {
            val intent = Intent("player.command")
            intent.putExtra("player.command", "player.force_pause")
            LocalBroadcastManager.getInstance(mainActivity).sendBroadcast(intent)
        }
        mainActivity.supportFragmentManager.popBackStack()
        user.resetData(keepAuth, "manual_reset")
        reloadData()
    }

    private fun showAlertDialogWithTextInput() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.send_code_to_email)
        // Set up the input
        val input = EditText(requireContext())
        // Specify the type of input expected: an e-mail address
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        input.hint = getString(R.string.stub_support_email_input_hint)
        val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val margin = input.resources.getDimensionPixelSize(R.dimen.activity_horizontal_margin)
        lp.setMargins(margin, margin, margin, margin)

        input.layoutParams = lp

        // The EditText is wrapped in a LinearLayout so its MarginLayoutParams margins are honoured
        // inside the dialog.
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(input)

        builder.setView(layout)

        // Set up the buttons
        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            val emailAddress = input.text
            // Blank or malformed input is rejected later in requestCodeToEmail, not here.
            requestCodeToEmail(emailAddress?.toString())

            dialog.dismiss()
        }
        builder.setNegativeButton(
                R.string.cancel
        ) { dialog, _ -> dialog.cancel() }

        builder.show()
    }

    private fun loginWithCode() {
        val mainActivity = activity as? AppCompatActivity ?: return
        val frag = LoginModeSelectionBottomSheet()
        // The sheet reports back through requestLoginCode, scanQr, sendCodeToEmail and sendEvent
        // on this fragment.
        frag.listener = this
        frag.show(mainActivity.supportFragmentManager, LoginModeSelectionBottomSheet.tag)
    }

    fun updatePromoButtonVisibility() {
        // Skips all work when the fragment is detached or the host activity is finishing.
        if (context == null) return
        val activity = activity
        if (activity != null && activity.isFinishing) return

        // The button is hidden and its listener cleared first, so any early return below leaves no
        // stale promo visible.
        binding?.buyPromoSubsButtonLayout?.apply {
            visibility = View.GONE
            setOnClickListener(null)
        }

        val promos = promoManager.getPromos() ?: return
        // Only the first promo is shown. A missing display config or an unlisted period leaves the
        // button hidden.
        val promo = promos.firstOrNull() ?: return
        val config = promo.displayConfig ?: return
        val discountPercent = config.discountPercent
        val numberOfPeriods = config.numberOfPeriods
        val (durationLabel, billingLabel) = when (config.period) {
            PromoSubscription.DisplayConfig.Period.MONTH -> Pair(
                    resources.getQuantityString(R.plurals.months, numberOfPeriods, numberOfPeriods),
                    getString(R.string.month)
            )
            PromoSubscription.DisplayConfig.Period.YEAR -> Pair(
                    resources.getQuantityString(R.plurals.years, numberOfPeriods, numberOfPeriods),
                    getString(R.string.year)
            )
            PromoSubscription.DisplayConfig.Period.THREE_MONTHS -> Pair(
                    resources.getQuantityString(R.plurals.months, numberOfPeriods * 3, numberOfPeriods * 3),
                    getString(R.string.three_months)
            )
            PromoSubscription.DisplayConfig.Period.WEEK -> Pair(
                    resources.getQuantityString(R.plurals.weeks, numberOfPeriods, numberOfPeriods),
                    getString(R.string.week)
            )
            else -> return
        }
        val displayedDurationLabel = when (numberOfPeriods) {
            // Zero periods shows the special-price text instead of a duration.
            0 -> getString(R.string.special_price)
            else -> durationLabel
        }
        binding?.promoDurationLabel?.text = displayedDurationLabel
        // The price is truncated, not rounded: 299.9 becomes 299, followed by the ruble_symbol
        // string, a slash and the billing label.
        binding?.promoPriceLabel?.text = config.price.toInt().toString() +
                getString(R.string.ruble_symbol) +
                "/" +
                billingLabel
        binding?.promoDiscountLabel?.text = getString(R.string.sale, discountPercent)
        binding?.buyPromoSubsButtonLayout?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // A promo without a URL does nothing on tap and is not tracked.
                val url = promo.url ?: return@setOnClickListener
                trackingUtils.trackEvent("Open", promo.id, "Profile")
                LayoutUtils.openUrl(url, requireContext())
            }
        }
    }

    private fun copyMerchantId() {
        // Variable that will check for null and if null returns(i.e escapes)
        val merchantId = user.merchantId ?: return

        // Drop out if no activity available
        val safeActivity = activity ?: return

        val clipboard = safeActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("merchant id", merchantId)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(safeActivity, R.string.merchant_id_copied, Toast.LENGTH_SHORT).show()
    }
}
