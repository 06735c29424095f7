/*
 * Builds a subscription-offer dialog with one tappable row per subscription product.
 * onCreateDialog inflates and checks the layout, then wires the intro text, the close button and
 * the privacy and terms links. On each resume, the product list is fetched if the billing manager
 * has none, and then populateSubscriptions rebuilds the rows. Each row gets either a trial styling
 * or a price with a sale percentage. A local receiver for "skus_loaded" is registered only between
 * onResume and onPause. statsSource survives recreation through the saved state.
 */
package app.ui.fragment

import android.app.Dialog
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import app.billing.getPeriodLabel
import app.billing.BillingManager
import com.android.billingclient.api.BillingClient
import app.billing.PreferenceStore
import app.billing.SubscriptionRepository
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.links.LinkClickListener
import app.player.listener.ReceiverDispatcher
import app.ui.viewholders.ActionClickListener
import androidx.viewbinding.ViewBindings
import app.ads.ProviderChooser
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.DialogSubsPurchaseBinding
import com.zenvivex.mirelia.databinding.ItemDialogSubscriptionBinding
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.User
import dagger.hilt.android.AndroidEntryPoint
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class SubscriptionPurchaseDialog : HiltBaseFragmentF() {

    @Inject
    lateinit var inAppHelper: BillingManager
    @Inject
    lateinit var apiInterface: ApiInterface
    @Inject
    lateinit var subscriptionHelper: SubscriptionRepository
    @Inject
    lateinit var user: User
    @Inject
    lateinit var adsProvidersManager: ProviderChooser
    @Inject
    lateinit var billingHelper: PreferenceStore

    /**
     * Set in onCreateDialog and cleared in onDestroyView, so code that may run after the view is
     * gone, such as populateSubscriptions, has to null-check it.
     */
    var binding: DialogSubsPurchaseBinding? = null
    /**
     * Label naming where the dialog was opened from; newInstance sets it, saved state restores it,
     * and onCreateDialog falls back to a default when it is empty.
     */
    var statsSource: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = inflateBinding()

        val builder = AlertDialog.Builder(
            requireContext(),
            R.style.AdsDialog
        )
        // A saved value wins over the field because a fragment recreated by the system loses
        // fields set by newInstance; with no bundle the field is kept.
        statsSource = savedInstanceState?.getString("stats_source") ?: statsSource
        if (TextUtils.isEmpty(statsSource)) {
            statsSource = "Subscription purchase popup dialog"
        }
        // binding was assigned just above, so the !! assertions in this method cannot fail.
        builder.setView(binding!!.root)
        binding!!.introLabel.text = HtmlCompat.fromHtml(getString(R.string.enable_subscription), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // dismissAllowingStateLoss does not throw when the state has already been saved.
        binding!!.closeButton.setOnClickListener { dismissAllowingStateLoss() }
        binding!!.privacyButton.paint?.isUnderlineText = true
        binding!!.privacyButton.setOnClickListener(
            LinkClickListener(
                5
            )
        )
        binding!!.termsButton.paint?.isUnderlineText = true
        binding!!.termsButton.setOnClickListener(
            LinkClickListener(
                6
            )
        )

        val dialog = builder.create()
        // Touches outside the dialog do not dismiss it, so the close button is the visible way
        // out.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    // Every view of the layout must be present; the first missing one is reported by its resource name.
    private fun inflateBinding(): DialogSubsPurchaseBinding {
        val view = layoutInflater.inflate(R.layout.dialog_subs_purchase, null, false)
        // bind is reached only when all eight lookups succeed; otherwise missingId still holds the
        // id of the lookup that failed.
        var missingId = R.id.background_view
        if (ViewBindings.findChildViewById<ImageView>(view, missingId) != null) {
            missingId = R.id.close_button
            val closeButton = ViewBindings.findChildViewById<ImageButton>(view, missingId)
            if (closeButton != null) {
                missingId = R.id.features_label
                if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
                    missingId = R.id.intro_label
                    val introLabel = ViewBindings.findChildViewById<TextView>(view, missingId)
                    if (introLabel != null) {
                        missingId = R.id.privacy_button
                        val privacyButton = ViewBindings.findChildViewById<TextView>(view, missingId)
                        if (privacyButton != null) {
                            missingId = R.id.purchase_buttons_container
                            val buttonsContainer = ViewBindings.findChildViewById<LinearLayout>(view, missingId)
                            if (buttonsContainer != null) {
                                missingId = R.id.terms_button
                                val termsButton = ViewBindings.findChildViewById<TextView>(view, missingId)
                                if (termsButton != null) {
                                    missingId = R.id.terms_label
                                    if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
                                        return DialogSubsPurchaseBinding.bind(view)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        // The exception propagates out of onCreateDialog, so a layout missing any of these views
        // fails when the dialog is created.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so that a destroyed view is not kept alive by the fragment.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the receiver gets broadcasts only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(skusLoadedReceiver)
    }

    override fun onResume() {
        super.onResume()

        // With an empty list, the products are fetched on an IO thread; every resume with the list
        // still empty starts another fetch.
        if (inAppHelper.subscriptions.isEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                // The fetched list replaces the billing manager's only when the response is
                // non-null, passes isValid and carries a subscriptions list.
                apiInterface.getSubscriptions().onSuccess { response ->
                    response?.takeIf { it.isValid() }?.subscriptions?.let { inAppHelper.subscriptions = it }
                }
                // Runs on the main thread whether or not the fetch succeeded; if the list is still
                // empty, the container is just cleared.
                withContext(Dispatchers.Main) { populateSubscriptions() }
            }
        } else populateSubscriptions()

        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            skusLoadedReceiver,
            IntentFilter("skus_loaded")
        )
    }

    val skusLoadedReceiver =
        ReceiverDispatcher(16, this@SubscriptionPurchaseDialog)

    override fun onSaveInstanceState(bundle: Bundle) {
        // Written before super so it is part of the state bundle being saved.
        bundle.putString("stats_source", statsSource)
        super.onSaveInstanceState(bundle)
    }

    /**
     * Locks on this fragment instance, so two calls cannot rebuild the container at the same time.
     */
    @Synchronized
    fun populateSubscriptions() {
        // Returns without touching any view when there is no activity or fragment manager.
        if (activity?.supportFragmentManager == null) return

        binding?.let { b ->
            val container = b.purchaseButtonsContainer
            // Clearing first makes each call rebuild the rows instead of appending duplicates.
            container.removeAllViews()
            val context = requireContext()
            val inflater = layoutInflater

            // Missing subscription info counts as trial not used, so trial offers are shown.
            val trialUsed = (user.subscriptionInfo?.trialUsed ?: false)
            for (sub in inAppHelper.subscriptions) {
                // The one-day product never gets a row; the sale calculation below excludes it
                // too.
                if (sub == inAppHelper.getOneDaySubscription()) {
                    continue
                }

                val view = ItemDialogSubscriptionBinding.inflate(inflater, container, false)

                val subDuration = sub.period
                var priceLabel = inAppHelper.getFormattedPrice(sub.productId, "subs")

                val trial = sub.trialPeriod
                // Trial styling applies only to a product with a positive trial length when the
                // user has no trial used.
                if (!trialUsed && trial > 0) {
                    view.root.setBackgroundResource(R.drawable.green_button_background_rounded)
                    view.titleLabel.setTextColor(Color.WHITE)
                    view.priceLabel.setTextColor(resources.getColor(R.color.fixed_text_primary, null))
                    view.priceLabel.setBackgroundResource(R.drawable.rounded_rect_fixed_white_background)
                    view.saleLabel.setTextColor(Color.WHITE)
                    view.saleLabel.alpha = 0.7f
                    if (priceLabel != null && subDuration > 0) {
                        var str: String
                        // Periods are in days. For example, 365 gives the one-year label, 90 gives
                        // months 3, 14 gives weeks 2, 7 gives the per-week text, and 5 falls
                        // through to the days plural.
                        if (subDuration >= 360) str = resources.getQuantityString(R.plurals.years, 1)
                        else {
                            val months = subDuration / 30
                            val weeks = subDuration / 7
                            if (months >= 1) {
                                str = resources.getQuantityString(R.plurals.months, months, months)
                            } else if (weeks >= 1) {
                                if (weeks == 1) {
                                    str = getString(R.string.per_week)
                                } else {
                                    str = resources.getQuantityString(R.plurals.weeks, weeks, weeks)
                                }
                            } else {
                                str = resources.getQuantityString(R.plurals.days, subDuration, subDuration)
                            }
                        }
                        // The trial length in days is turned into milliseconds from now; for
                        // example, a trial of 7 gives an end date 604,800,000 ms ahead.
                        val trialEnd = Date(86400 * trial * 1000L + System.currentTimeMillis())
                        val trialEndStr = DateFormat.getDateInstance(DateFormat.SHORT).format(trialEnd)
                        str = getString(R.string.try_format_price, trialEndStr, priceLabel, str)
                        view.saleLabel.text = str
                    } else view.saleLabel.visibility = View.GONE
                    // The title states the trial length in days; Locale.US keeps the number's
                    // digits Latin.
                    val str =
                        String.format(Locale.US, resources.getQuantityString(R.plurals.days, trial), trial)
                    view.titleLabel.text = getString(R.string.try_format, str)

                    val symbol = inAppHelper.getCurrencySymbol(sub.productId)
                    if (!TextUtils.isEmpty(symbol)) {
                        // A trial row shows a zero price in the product's currency and hides the
                        // price when no symbol is known.
                        view.priceLabel.text = String.format("0 %s", symbol)
                    } else view.priceLabel.visibility = View.GONE
                    view.pricePerMonthLabel.visibility = View.GONE
                } else {
                    // A non-trial row clears the pill background and padding that the trial
                    // styling uses.
                    view.priceLabel.background = null
                    view.priceLabel.setPadding(0, 0, 0, 0)
                    view.priceLabel.setTextColor(resources.getColor(R.color.fixed_text_primary, null))
                    view.priceLabel.text = priceLabel

                    val price = inAppHelper.getPriceAmount(sub.productId)
                    val listItems = inAppHelper.subscriptions.filter { it != inAppHelper.getOneDaySubscription() }
                    val shortestSub = listItems.minByOrNull { it.period }
                    var saleStr: String? = null
                    // minPrice is the per-day price of the shortest non-one-day product; for
                    // example, 9.99 for 30 days gives 0.333 a day.
                    val minPrice = if (shortestSub == null) 0.0 else inAppHelper.getPriceAmount(shortestSub.productId) / shortestSub.period
                    if (minPrice > 0 && !priceLabel.isNullOrEmpty() && subDuration > 0 && price > 0) {
                        // Example: 59.99 for 360 days is 0.1666 a day, so sale = (1 -
                        // 0.1666/0.333) * 100 ≈ 49.96, which toInt truncates to 49.
                        val sale = (1 - price / subDuration / minPrice) * 100
                        val salePercentage = sale.toInt()
                        // The range drops the shortest product itself, which gives 0, and any
                        // product dearer per day, which gives a negative value.
                        if (salePercentage in 1..99)
                            saleStr = getString(R.string.sale, salePercentage)
                    }
                    if (saleStr != null) {
                        view.saleLabel.text = saleStr
                    } else view.saleLabel.visibility = View.GONE
                    // Example: 90 days at 24.99 gives months 3 and a per-month price of 8.33,
                    // shown as "8" by %.0f; 45 days gives months 1, so the label is hidden.
                    if (subDuration > 30) {
                        val months = subDuration/30
                        val pricePerMonth = price / months
                        if (pricePerMonth > 0 && months > 1) {
                            val currencySymbol = inAppHelper.getCurrencySymbol(sub.productId)
                            if (!TextUtils.isEmpty(currencySymbol)) {
                                view.pricePerMonthLabel.text = String.format(
                                    Locale.getDefault(),
                                    "%.0f %s %s",
                                    pricePerMonth,
                                    currencySymbol,
                                    getString(R.string.per_month)
                                )
                            } else view.pricePerMonthLabel.visibility = View.GONE
                        } else view.pricePerMonthLabel.visibility = View.GONE
                    } else view.pricePerMonthLabel.visibility = View.GONE

                    // sub.name!! throws if a non-trial product has no name.
                    view.titleLabel.text = getPeriodLabel(context, sub.name!!)
                }

                // Each row's click goes to ActionClickListener together with the product it shows.
                view.root.setOnClickListener(
                    ActionClickListener(
                        11, this@SubscriptionPurchaseDialog, sub
                    )
                )
                container.addView(view.root)
            }
        }
    }

    /**
     * The in-app purchase started from this dialog has ended (the billing manager reports only a
     * cancelled one); its outcome is logged under the label the purchase was started with.
     */
    fun onPurchaseDone(purchased: Boolean, label: String) {
        // The purchased flag maps to OK when true and to USER_CANCELED otherwise, whatever the
        // actual failure was.
        val result = if (purchased) BillingClient.BillingResponseCode.OK else BillingClient.BillingResponseCode.USER_CANCELED
        inAppHelper.trackingUtils.logTransaction(result, label, null, purchased)
    }

    companion object {
        /**
         * Simple class name, usable as a tag.
         */
        val TAG: String = SubscriptionPurchaseDialog::class.java.simpleName

        fun newInstance(statsSource: String): SubscriptionPurchaseDialog {
            val instance =
                SubscriptionPurchaseDialog()
            // Wraps the caller's source in the default label; for example, "menu" becomes
            // "Subscription purchase popup dialog (menu)".
            instance.statsSource = "Subscription purchase popup dialog" + " (" + statsSource + ")"
            return instance
        }

        /**
         * Same as newInstance.
         */
        fun create(statsSource: String): SubscriptionPurchaseDialog = newInstance(statsSource)
    }
}
