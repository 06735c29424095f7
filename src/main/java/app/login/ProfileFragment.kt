/*
 * Builds and maintains a profile and settings screen. onCreateView inflates the layout, resolves
 * each child view into a SettingsBinding, then wires click and switch listeners and fills initial
 * values from PreferenceStore, the injected user and the billing and promo managers.
 * updateSubscriptionViews redraws the subscription, merchant id, push switch and promo banner
 * state on every resume and after resetPurchases, and it ends by calling updatePromoBanner. A
 * local broadcast receiver is registered only between onResume and onPause. Every view access goes
 * through the nullable binding, which onDestroyView clears, so callbacks that arrive after that
 * change no views.
 */
package app.login

import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.PromoSubscription.DisplayConfig.Period
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.ui.MainActivity
import com.google.ads.consent.ConsentInformation
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.android.material.switchmaterial.SwitchMaterial
import dagger.hilt.android.AndroidEntryPoint
import app.ads.ProviderChooser
import app.billing.TrackingUtils
import app.billing.BillingManager
import app.billing.SubscriptionUtils
import app.billing.ConnectionState
import app.billing.Navigator
import app.billing.PreferenceStore
import app.billing.SubscriptionRepository
import app.billing.hide
import app.billing.show
import app.ui.callbacks.ScreenEventListener
import app.links.LinkClickListener
import app.player.listener.ReceiverDispatcher
import app.reader.ReaderFragment
import app.ui.listeners.SwitchingListener
import com.journeyapps.barcodescanner.ScanContract
import app.ui.binding.SettingsBinding
import app.ui.callbacks.ActivityClickListener
import app.ui.fragment.EnergySavingDialog
import app.ui.viewholders.ActionClickListener
import androidx.viewbinding.ViewBindings
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen fragment that is also the ScreenEventListener and LoginOptionsListener for its host. Most
 * click and switch listeners it creates get this fragment plus an integer code, so the action for
 * each row is chosen inside ProfileClickListener or SettingsSwitchListener.
 */
@Suppress("ktlint:standard:no-wildcard-imports")
@AndroidEntryPoint
class ProfileFragment :
    HiltUserFragment(),
    ScreenEventListener,
    LoginOptionsListener {
    /**
     * Set only in onCreateView, and only after every required child view was found; reset to null
     * in onDestroyView.
     */
    private var _binding: SettingsBinding? = null
    /**
     * Stays nullable on purpose, so every use is written as binding?.x and does nothing while no
     * view exists, for example when a background promo refresh finishes after the view was
     * destroyed.
     */
    private val binding get() = _binding

    /**
     * Hilt fills these lateinit fields when the fragment attaches, so they can be read from
     * onCreateView onward but not in property initializers.
     */
    @Inject
    lateinit var apiInterface: ApiInterface

    /**
     * Registered in a property initializer so that registration happens while the fragment is
     * being constructed, which registerForActivityResult requires (before the fragment is
     * created). The scanner result is handed to SwitchingListener along with this fragment.
     */
    val activityResultLauncher =
        registerForActivityResult(ScanContract(), SwitchingListener(6, this))
    /**
     * Receives the "user.profile_updated" local broadcast. It is attached in onResume and detached
     * in onPause, so it only fires while the screen is in the foreground.
     */
    private val profileUpdatedReceiver = ReceiverDispatcher(25, this)

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var inAppHelper: BillingManager

    @Inject
    lateinit var configHelper: ConnectionState

    @Inject
    lateinit var prefUtils: PreferenceStore

    @Inject
    lateinit var promoManager: SubscriptionRepository

    @Inject
    lateinit var adsProvidersManager: ProviderChooser

    @Inject
    lateinit var user: User

    @Inject
    lateinit var router: Navigator

    override fun getTitle(): String = getString(R.string.menu_profile)

    override fun logScreenEvent(
        screenType: Int,
        screenName: String,
    ) {
        // Reports a fixed "screen"/"profile" pair together with the caller's screenType.
        trackingUtils.logDepthScreenView(screenType, "screen", "profile")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.profile_fragment, container, false)
        // Every required child is looked up in turn; the first one missing is reported below
        var viewId = R.id.app_version_label
        run {
            val appVersionLabel = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.buy_one_day_button_layout
            val buyOneDayButtonLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@run
            viewId = R.id.buy_promo_subs_button_layout
            val buyPromoSubsButtonLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@run
            viewId = R.id.buy_subs_button_layout
            val buySubsButtonLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@run
            viewId = R.id.current_language_label
            val currentLanguageLabel = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.dark_mode_label
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.dark_mode_switch
            val darkModeSwitch = ViewBindings.findChildViewById<SwitchMaterial>(view, viewId) ?: return@run
            viewId = R.id.downloads_label
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.downloads_label_note
            val downloadsLabelNote = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.downloads_layout
            val downloadsLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@run
            viewId = R.id.free_time_announcement_label
            val freeTimeAnnouncementLabel = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.free_time_announcement_switch
            val freeTimeAnnouncementSwitch = ViewBindings.findChildViewById<SwitchMaterial>(view, viewId) ?: return@run
            viewId = R.id.gdpr_consent_button
            val gdprConsentButton = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.gift_button_layout
            val giftButtonLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@run
            viewId = R.id.gift_icon
            ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@run
            viewId = R.id.gift_label
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.info_header
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.language_label
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.language_layout
            val languageLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@run
            viewId = R.id.licenses_button
            val licensesButton = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.login_challenge_button_layout
            val loginChallengeButtonLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@run
            viewId = R.id.login_challenge_icon
            ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@run
            viewId = R.id.login_challenge_label
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.login_challenge_label_note
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.manage_icon
            ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@run
            viewId = R.id.manage_label
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.manage_subs_button_layout
            val manageSubsButtonLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@run
            viewId = R.id.merchant_id_button
            val merchantIdButton = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.notifications_label
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.notifications_switch
            val notificationsSwitch = ViewBindings.findChildViewById<SwitchMaterial>(view, viewId) ?: return@run
            viewId = R.id.one_day_icon
            ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@run
            viewId = R.id.one_day_label
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.one_day_label_note
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.privacy_button
            val privacyButton = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.promo_badge
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.promo_discount_label
            val promoDiscountLabel = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.promo_duration_label
            val promoDurationLabel = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.promo_price_label
            val promoPriceLabel = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.purchases_button
            val purchasesButton = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.reset_button
            val resetButton = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.samsung_energy_saving_button
            val samsungEnergySavingButton = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.settings_header
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.settings_line
            val settingsLine = ViewBindings.findChildViewById<View>(view, viewId) ?: return@run
            viewId = R.id.subs_header
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.subs_icon
            ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@run
            viewId = R.id.subs_label
            val subsLabel = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.subs_label_note
            val subsLabelNote = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.subs_line
            val subsLine = ViewBindings.findChildViewById<View>(view, viewId) ?: return@run
            viewId = R.id.subs_status_label
            val subsStatusLabel = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.support_button_layout
            val supportButtonLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, viewId) ?: return@run
            viewId = R.id.support_header
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.support_icon
            ViewBindings.findChildViewById<ImageView>(view, viewId) ?: return@run
            viewId = R.id.support_label
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.support_line
            val supportLine = ViewBindings.findChildViewById<View>(view, viewId) ?: return@run
            viewId = R.id.terms_button
            val termsButton = ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.user_header
            ViewBindings.findChildViewById<TextView>(view, viewId) ?: return@run
            viewId = R.id.user_line
            val userLine = ViewBindings.findChildViewById<View>(view, viewId) ?: return@run

            // Reached only when every lookup above succeeded. The root is cast to
            // ConstraintLayout, so the layout's root element must be one. Views that were only
            // checked for presence are not passed in.
            _binding =
                SettingsBinding(
                    view as ConstraintLayout,
                    appVersionLabel,
                    buyOneDayButtonLayout,
                    buyPromoSubsButtonLayout,
                    buySubsButtonLayout,
                    currentLanguageLabel,
                    darkModeSwitch,
                    downloadsLabelNote,
                    downloadsLayout,
                    freeTimeAnnouncementLabel,
                    freeTimeAnnouncementSwitch,
                    gdprConsentButton,
                    giftButtonLayout,
                    languageLayout,
                    licensesButton,
                    loginChallengeButtonLayout,
                    manageSubsButtonLayout,
                    merchantIdButton,
                    notificationsSwitch,
                    privacyButton,
                    promoDiscountLabel,
                    promoDurationLabel,
                    promoPriceLabel,
                    purchasesButton,
                    resetButton,
                    samsungEnergySavingButton,
                    settingsLine,
                    subsLabel,
                    subsLabelNote,
                    subsLine,
                    subsStatusLabel,
                    supportButtonLayout,
                    supportLine,
                    termsButton,
                    userLine,
                )
            // Each ProfileClickListener code selects a different action, so two rows must not
            // share a code unless they are meant to trigger the same thing.
            buySubsButtonLayout.setOnClickListener(ProfileClickListener(this, 8))
            binding?.rowOne?.setOnClickListener(ProfileClickListener(this, 2))
            // The extra link row is shown and made clickable only when the selected ad provider id
            // is exactly "ru". With any other id, including null, it is hidden.
            if (adsProvidersManager.selectedId == "ru") {
                binding?.rowFourContainer?.setOnClickListener(LinkClickListener(10))
                binding?.rowFourContainer?.show()
            } else {
                binding?.rowFourContainer?.hide()
            }
            // The consent button is shown only when all four checks pass: a MainActivity host
            // exists, its user has no active subscription, ConsentInformation reports the device
            // as in the EEA or of unknown location, and ConnectionState is connected. If any one
            // of them fails, the button is GONE.
            val mainActivity = activity as MainActivity?
            if (mainActivity != null &&
                !mainActivity.user.prefUtils.isSubscriptionActive &&
                ConsentInformation.getInstance(mainActivity).isRequestLocationInEeaOrUnknown() &&
                configHelper.connected
            ) {
                binding?.rowTwoValue?.visibility = View.VISIBLE
                binding?.rowTwoValue?.setOnClickListener(ActivityClickListener(mainActivity, 1))
            } else {
                binding?.rowTwoValue?.visibility = View.GONE
            }
            binding?.rowSixContainer?.setOnClickListener(ProfileClickListener(this, 3))
            binding?.rowSevenContainer?.setOnClickListener(ProfileClickListener(this, 4))
            binding?.rowSevenLabel?.setOnClickListener(ProfileClickListener(this, 5))
            binding?.labelFive?.setOnClickListener(ProfileClickListener(this, 6))
            binding?.footerContainer?.setOnClickListener(ProfileClickListener(this, 7))
            // A missing preference counts as enabled, so new installs see this switch turned on;
            // dark_mode below defaults to off instead.
            binding?.rowTwoSwitch?.isChecked = prefUtils.getBooleanOr("free_time_announcement_enabled", true)
            binding?.rowTwoSwitch?.setOnCheckedChangeListener(SettingsSwitchListener(this, 0))
            // The manufacturer flag from SubscriptionUtils is read once here. It controls both
            // whether labelSix gets a listener or is hidden, and whether the energy-saving dialog
            // is offered further down.
            val isSamsung = SubscriptionUtils.isSamsung
            if (isSamsung) {
                binding?.labelSix?.setOnClickListener(ProfileClickListener(this, 9))
            } else {
                binding?.labelSix?.visibility = View.GONE
            }
            // Fills the downloads path label from preferences; the same method can be called again
            // to refresh it after the folder changes.
            updateDownloadsLabel()
            binding?.rowTwoContainer?.setOnClickListener(ProfileClickListener(this, 10))
            binding?.rowOneSwitch?.isChecked = prefUtils.getBooleanOr("dark_mode", false)
            binding?.rowOneSwitch?.setOnCheckedChangeListener(SettingsSwitchListener(this, 1))
            // This listener is attached before any checked state is set. updateSubscriptionViews,
            // which runs on every resume, detaches it while writing isChecked and then attaches it
            // again.
            binding?.rowSevenSwitch?.setOnCheckedChangeListener(SettingsSwitchListener(this, 2))
            binding?.rowSevenValue?.setOnClickListener(LinkClickListener(11))
            binding?.footerText?.setOnClickListener(LinkClickListener(12))
            binding?.rowFiveLabel?.setOnClickListener(ProfileClickListener(this, 11))
            binding?.labelFour?.setOnClickListener(ProfileClickListener(this, 0))

            // The label is the app name plus a fixed version. If a reader engine version is known,
            // it is appended in parentheses.
            var versionText = getString(R.string.app_name) + " 14.9.5"
            val readerVersions = ReaderFragment.readEngineVersions(requireContext())
            // Takes the greater of the two engine versions, ignoring nulls. If only one exists,
            // that one is used. If both are null, maxOrNull returns null and no suffix is added.
            val readerVersion = listOfNotNull(readerVersions.second, readerVersions.first).maxOrNull()
            if (readerVersion != null) {
                versionText = versionText + " (" + getString(R.string.reader_version, readerVersion.value) + ")"
            }
            binding?.headerText?.text = versionText
            binding?.headerText?.setOnClickListener(LinkClickListener(9))

            // Fire-and-forget load on the IO dispatcher. Nothing here waits for it, so the views
            // set up below do not reflect its result.
            lifecycleScope.launch(Dispatchers.IO) {
                user.loadProfileSettings()
            }
            // The dialog is offered on every view creation for as long as the
            // did_check_manufacturer preference stays false. Nothing in this fragment sets that
            // preference.
            if (isSamsung && !prefUtils.getBooleanOr("did_check_manufacturer", false)) {
                EnergySavingDialog.Factory
                    .create("Profile screen opened")
                    .show(childFragmentManager, EnergySavingDialog.TAG)
            }
            // Draws the banner from whatever promos are already cached, so a cached promo appears
            // without waiting for the network.
            updatePromoBanner()
            val promoSubscriptions = promoManager.promoSubscriptions
            // A refresh happens only when the cache is null or empty and the user's preferences
            // allow it. After the IO call, the banner is redrawn on the main thread, because views
            // may only be touched there.
            if (promoSubscriptions.isNullOrEmpty() && user.prefUtils.isRefreshAllowed()) {
                lifecycleScope.launch(Dispatchers.IO) {
                    promoManager.refreshPromos()
                    withContext(Dispatchers.Main) { updatePromoBanner() }
                }
            }
            // On API 33 and later, the language row is hidden unless the in-app picker is forced
            // on. Otherwise, the stored code is shown as a name: for example, "de" shows the
            // german string, and a missing or unknown code shows system_language.
            if (Build.VERSION.SDK_INT >= 33 && !SubscriptionUtils.showInAppLanguagePicker) {
                binding?.rowFiveContainer?.visibility = View.GONE
            } else {
                binding?.rowOneLabel?.text =
                    when (prefUtils.readValue(stringPreferencesKey("app_language"))) {
                        "uk" -> getString(R.string.ukrainian)
                        "ru" -> getString(R.string.russian)
                        "en" -> getString(R.string.english)
                        "de" -> getString(R.string.german)
                        else -> getString(R.string.system_language)
                    }
                binding?.rowFiveContainer?.setOnClickListener(ProfileClickListener(this, 1))
            }
            // binding was assigned just above, so the non-null assertion holds on this path.
            return binding!!.rootView
        }
        // Reached only when a lookup returned null. viewId still holds the id of that first
        // missing view, and getResourceName turns it into a readable package:type/entry name for
        // the exception.
        val name = view.resources.getResourceName(viewId)
        throw NullPointerException("Missing required view with ID: $name")
    }

    override fun onDestroyView() {
        // Cleared before super so that later async work sees no binding, since lifecycleScope can
        // outlive the view.
        _binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Matches the registration in onResume; unregistering keeps broadcasts from reaching a
        // paused screen.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(profileUpdatedReceiver)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Views are redrawn before the receiver is registered, so subscription state that changed
        // while paused is shown even if no broadcast arrives.
        updateSubscriptionViews()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            profileUpdatedReceiver,
            IntentFilter("user.profile_updated"),
        )
        (activity as? MainActivity)?.setToolbarElevation(
            resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat(),
        )
    }

    /**
     * Hides the promo row and clears its listener first. Any early return below therefore leaves
     * the row hidden rather than showing a stale promo. Only the first cached promo subscription
     * is considered.
     */
    fun updatePromoBanner() {
        // Safe to call from a finished background job: it returns at once when the fragment is
        // detached or its activity is finishing.
        if (context == null) {
            return
        }
        val activity = activity
        if (activity != null && activity.isFinishing) {
            return
        }
        binding?.rowTwo?.visibility = View.GONE
        binding?.rowTwo?.setOnClickListener(null)
        val info = promoManager.promoSubscriptions?.firstOrNull() ?: return
        val product = info.displayConfig ?: return
        val discount = product.discountPercent
        var duration: String? = null
        var durationName: String? = null
        // Each period picks a plural resource and a unit name. THREE_MONTHS counts in months, so
        // termCount 2 gives the months plural for 6. A period not matched here returns and leaves
        // the row hidden.
        when (product.period) {
            Period.YEAR -> {
                duration = resources.getQuantityString(R.plurals.years, product.termCount, product.termCount)
                durationName = getString(R.string.year)
            }
            Period.THREE_MONTHS -> {
                duration = resources.getQuantityString(R.plurals.months, product.termCount * 3, product.termCount * 3)
                durationName = getString(R.string.three_months)
            }
            Period.MONTH -> {
                duration = resources.getQuantityString(R.plurals.months, product.termCount, product.termCount)
                durationName = getString(R.string.month)
            }
            Period.WEEK -> {
                duration = resources.getQuantityString(R.plurals.weeks, product.termCount, product.termCount)
                durationName = getString(R.string.week)
            }
            else -> return
        }
        // A termCount of 0 replaces the plural text with the special_price string. The unit name
        // chosen above is still used in the price label.
        if (product.termCount == 0) {
            duration = getString(R.string.special_price)
        }
        binding?.labelTwo?.text = duration
        // The price is truncated to an integer, so 199.9 shows as "199", followed by the
        // ruble_symbol string and the unit name, for example "199" + symbol + "/" + the month
        // string.
        binding?.labelThree?.text = product.promoTermPrice.toInt().toString() + getString(R.string.ruble_symbol) + "/" + durationName
        binding?.labelOne?.text = getString(R.string.sale, discount)

        binding?.rowTwo?.visibility = View.VISIBLE
        // The row becomes visible and clickable only after all three labels are filled. The
        // listener receives the promo info so it can act on this specific offer.
        binding?.rowTwo?.setOnClickListener(ActionClickListener(16, info, this))
    }

    /**
     * Requires an AppCompatActivity host, otherwise it does nothing. If PlayerService is running,
     * playback is force-paused through the "player.command" broadcast first. Then one back-stack
     * entry is popped, the user is reset with the "manual_reset" reason, the views are redrawn,
     * and the billing manager is asked to re-query subscriptions.
     */
    fun resetPurchases(keepTokens: Boolean) {
        val activity = activity as AppCompatActivity? ?: return
        if (PlayerService.isRunning()) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                Intent("player.command").putExtra("player.command", "player.force_pause"),
            )
        }
        activity.supportFragmentManager.popBackStack()
        user.reset("manual_reset", keepTokens)
        updateSubscriptionViews()
        inAppHelper.refreshSubscriptions()
    }

    /**
     * Returns when detached. It draws the merchant id row and push switch, then branches on
     * subscription state: the inactive branch offers the subscribe rows, and the active branch
     * shows the expiry text and the switch or manage rows. It always ends by redrawing the promo
     * banner.
     */
    fun updateSubscriptionViews() {
        val context = context ?: return
        val merchantId = user.prefUtils.getMerchantId()
        // Both a null and an empty merchant id count as missing. That disables the push switch,
        // hides labelFour and shows the missing_merchant_id text.
        val hasMerchantId = !merchantId.isNullOrEmpty()
        binding?.rowSevenLabel?.text =
            if (hasMerchantId) {
                context.getString(R.string.merchant_id_format, merchantId)
            } else {
                context.getString(R.string.missing_merchant_id)
            }
        binding?.rowSevenSwitch?.isEnabled = hasMerchantId
        binding?.labelFour?.visibility = if (hasMerchantId) View.VISIBLE else View.GONE
        // Setting isChecked while the listener is attached would run the listener as if the user
        // had toggled the switch. It is detached, the stored value is written, and then it is
        // attached again.
        binding?.rowSevenSwitch?.setOnCheckedChangeListener(null)
        binding?.rowSevenSwitch?.isChecked = prefUtils.getBoolean("pref_receive_push")
        binding?.rowSevenSwitch?.setOnCheckedChangeListener(SettingsSwitchListener(this, 2))
        val isSubscriptionActive = user.prefUtils.isSubscriptionActive
        val date = user.prefUtils.expirationDate
        // An active subscription with no expiration date takes the inactive branch, the same as no
        // subscription.
        if (!isSubscriptionActive || date == null) {
            if (configHelper.connected) {
                binding?.sectionHeader3?.text = context.getString(R.string.free_access_active)
                binding?.rowTwoLabel?.visibility = View.VISIBLE
                binding?.rowTwoSwitch?.visibility = View.VISIBLE
            } else {
                binding?.sectionHeader3?.text = context.getString(R.string.subscriptions_intro)
                binding?.rowTwoLabel?.visibility = View.GONE
                binding?.rowTwoSwitch?.visibility = View.GONE
            }
            binding?.sectionHeader1?.text = context.getString(R.string.subscribe)
            binding?.sectionHeader2?.text = context.getString(R.string.subscribe_desc)
            binding?.sectionHeader2?.visibility = View.VISIBLE
            binding?.rowSevenContainer?.visibility = View.GONE
            // The one-day purchase row is hidden for site accounts, for the "ru" ad provider, and
            // when the billing manager has no one-day product id; in every other case it is shown.
            binding?.rowOne?.visibility =
                if (user.isSiteAccount() || adsProvidersManager.selectedId == "ru" || inAppHelper.getOneDaySubscription()?.productId == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        } else {
            val currentTime = Date()
            // toDays truncates toward zero. For example, 36 hours left gives 1, so the text says
            // tomorrow with the medium-format date. 50 minutes left gives 0 days and 0 hours, so
            // the in_hour text is shown. 2 days or more use the plain date format.
            val interval = date.time - currentTime.time
            val days = TimeUnit.MILLISECONDS.toDays(interval)
            val expirationText =
                when {
                    days == 1L ->
                        context.getString(
                            R.string.subs_expiration_tomorrow,
                            DateFormat.getDateInstance(DateFormat.MEDIUM).format(date),
                        )
                    days == 0L -> {
                        val hours = TimeUnit.MILLISECONDS.toHours(interval).toInt()
                        if (hours > 0) {
                            context.getString(R.string.subs_expiration_hours_format, context.resources.getQuantityString(R.plurals.hours, hours, hours))
                        } else {
                            context.getString(R.string.subs_expiration_in_hour)
                        }
                    }
                    else ->
                        context.getString(
                            R.string.subs_expiration_format,
                            DateFormat.getDateInstance(DateFormat.MEDIUM).format(date),
                        )
                }
            binding?.sectionHeader3?.text = expirationText
            // Site accounts are sent to the website to switch or cancel, and the rowThree row is
            // shown. The rowSevenContainer row stays hidden for them.
            if (user.isSiteAccount()) {
                binding?.sectionHeader1?.text = context.getString(R.string.switch_or_cancel_subscription)
                binding?.sectionHeader2?.text = context.getString(R.string.on_website)
                binding?.sectionHeader2?.visibility = View.VISIBLE
                binding?.rowThree?.visibility = View.VISIBLE
                binding?.rowSevenContainer?.visibility = View.GONE
            } else {
                binding?.sectionHeader1?.text = context.getString(R.string.switch_subscription)
                binding?.sectionHeader2?.visibility = View.GONE
                val currentSubscription = user.subscriptionInfo?.currentSubscriptionProductId
                // For store subscriptions, both rows are shown only when the current product id is
                // known and is not the one-day product. A one-day or unknown current product hides
                // them.
                if (currentSubscription == inAppHelper.getOneDaySubscription()?.productId || currentSubscription == null) {
                    binding?.rowSevenContainer?.visibility = View.GONE
                    binding?.rowThree?.visibility = View.GONE
                } else {
                    binding?.rowSevenContainer?.visibility = View.VISIBLE
                    binding?.rowThree?.visibility = View.VISIBLE
                }
            }
            // While a subscription is active, the announcement switch and the one-day purchase row
            // are never offered, whichever account type it is.
            binding?.rowTwoLabel?.visibility = View.GONE
            binding?.rowTwoSwitch?.visibility = View.GONE
            binding?.rowOne?.visibility = View.GONE
        }
        updatePromoBanner()
    }

    fun updateDownloadsLabel() {
        // Uses the stored downloads folder if there is one. Otherwise it falls back to the app's
        // external files directory, which is null when detached or when external storage is
        // unavailable, and finally to the internal_storage string.
        binding?.rowOneValue?.text =
            prefUtils.readValue(stringPreferencesKey("downloads_folder")) as String?
                ?: context?.getExternalFilesDir(null)?.absolutePath
                ?: getString(R.string.internal_storage)
    }
}
