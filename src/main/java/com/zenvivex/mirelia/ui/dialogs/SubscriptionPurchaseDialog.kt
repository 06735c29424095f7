/*
 * Shows a non-cancelable popup that lists purchasable subscriptions as tappable rows and starts a
 * purchase when one is tapped. On each resume, loadSubscriptions either uses the subscriptions
 * already held by inAppHelper or fetches them on the IO dispatcher and stores them there, then
 * reloadSubscriptionsList rebuilds the rows on the main thread. A local broadcast receiver,
 * registered only between onResume and onPause, rebuilds the rows again whenever a "skus_loaded"
 * intent arrives. Each row is either a free-trial offer or a priced offer with a computed discount
 * and monthly price. The statistics label from newInstance is kept across recreation through the
 * saved-state bundle.
 */
package com.zenvivex.mirelia.ui.dialogs

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.DialogSubsPurchaseBinding
import com.zenvivex.mirelia.databinding.ItemDialogSubscriptionBinding
import com.zenvivex.mirelia.infrastructure.ads.AdsProvidersManager
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Subscription
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.utils.AppActions
import com.zenvivex.mirelia.infrastructure.utils.InAppHelper
import com.zenvivex.mirelia.infrastructure.utils.PendingIntentFlags
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.zenvivex.mirelia.infrastructure.utils.PromoManager
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class SubscriptionPurchaseDialog : DialogFragment() {

  companion object {
    val TAG: String = SubscriptionPurchaseDialog::class.java.simpleName

    /**
     * The label is written to a field, not to fragment arguments, so it survives recreation only
     * because onSaveInstanceState stores it and onCreateDialog reads it back.
     */
    fun newInstance(source: String): SubscriptionPurchaseDialog {
      val dialog = SubscriptionPurchaseDialog()
      dialog.mStatsSource = "Subscription purchase popup dialog ($source)"
      return dialog
    }

    private const val statsSourceKey = "stats_source"
  }

  /**
   * Holds the label in the form "Subscription purchase popup dialog (source)". The click handler
   * wraps it once more, so purchase statistics names contain both wrappers.
   */
  private var mStatsSource: String? = null

  private var _binding: DialogSubsPurchaseBinding? = null
  /**
   * This is null before onCreateDialog and after onDestroyView, and reloadSubscriptionsList
   * returns early in those windows.
   */
  val binding get() = _binding

  @Inject
  lateinit var apiInterface: ApiInterface

  @Inject
  lateinit var adsProvidersManager: AdsProvidersManager

  @Inject
  lateinit var trackingUtils: TrackingUtils

  @Inject
  lateinit var prefUtils: PrefUtils

  @Inject
  lateinit var user: User

  @Inject
  lateinit var inAppHelper: InAppHelper

  @Inject
  lateinit var promoManager: PromoManager

  /**
   * Rebuilds the rows from whatever inAppHelper currently holds; it does not fetch anything
   * itself.
   */
  private val pricesListener: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      reloadSubscriptionsList()
    }
  }

  private fun loadSubscriptions() {
    if (inAppHelper.subscriptions.isEmpty()) {
      // The network call runs on IO and the row rebuild is switched back to Main. Using
      // lifecycleScope drops the work if the fragment is destroyed.
      lifecycleScope.launch(Dispatchers.IO) {
        val response = apiInterface.getSubscriptions()
        // Rows are rebuilt only when the call itself succeeded; an unsuccessful body still
        // triggers a rebuild with the unchanged list. A failed call leaves the list empty until a
        // broadcast arrives.
        if (response.isSuccess) {
          response.getOrThrow().let {
            if (it.isSuccessful) {
              it.subscriptions?.let { subscriptions ->
                inAppHelper.updateSubscriptions(subscriptions)
              }
            }
          }

          withContext(Dispatchers.Main) { reloadSubscriptionsList() }
        }
      }
    } else {
      reloadSubscriptionsList()
    }
  }

  /**
   * Synchronized so a rebuild started by the receiver and one started by the coroutine cannot
   * interleave on this instance.
   */
  @Synchronized
  fun reloadSubscriptionsList() {
    if (activity == null || activity!!.supportFragmentManager == null || binding == null) {
      return
    }

    // Clears the old rows first, so repeated calls replace the rows instead of appending
    // duplicates.
    binding?.purchaseButtonsContainer?.removeAllViews()

    val inflater = layoutInflater

    val userBilling = user.subscriptionInfo
    // A user with no subscription info counts as having no active subscription, which makes trial
    // rows possible.
    val hasActiveSub = userBilling?.isActive ?: false

    for (s in inAppHelper.subscriptions) {
      // The hidden subscription gets no row and is also left out of the baseline used for the
      // discount.
      if (s == inAppHelper.hiddenSubscription) {
        continue
      }

      val subscriptionItemBinding = ItemDialogSubscriptionBinding.inflate(
        inflater,
        binding?.purchaseButtonsContainer,
        false
      )

      // manual price formatting
      val days = s.days
      val localizedPackPrice = inAppHelper.getLocalizedPrice(s.sku, "subs")
      val trialDays = s.trialDays

      // A trial row is built only for users without an active subscription and for subscriptions
      // with a positive trial length.
      if (!hasActiveSub && trialDays > 0) {
        subscriptionItemBinding.root.setBackgroundResource(R.drawable.green_button_background_rounded)
        subscriptionItemBinding.nameLabel.setTextColor(Color.WHITE)
        subscriptionItemBinding.priceLabel.setTextColor(
          ResourcesCompat.getColor(resources, R.color.fixed_text_primary, null)
        )
        subscriptionItemBinding.priceLabel.setBackgroundResource(R.drawable.rounded_rect_fixed_white_background)
        subscriptionItemBinding.infoLabel.setTextColor(Color.WHITE)
        subscriptionItemBinding.infoLabel.alpha = 0.7f

        val localizedPeriodString: String
        if (localizedPackPrice != null && days > 0) {
          // Picks the billing period from the day count, for example 365 gives one year, 90 gives
          // 3 months, 14 gives 2 weeks, 7 gives the per-week string and 5 gives 5 days. The check
          // for 360 or more comes first, so 360 days reads as a year rather than 12 months.
          if (days >= 360) {
            localizedPeriodString = resources.getQuantityString(R.plurals.years, 1)
          } else if (days / 30 >= 1) {
            val countOfMonths: Int = days / 30
            localizedPeriodString = resources.getQuantityString(
              R.plurals.months,
              countOfMonths,
              countOfMonths
            )
          } else if (days / 7 >= 1) {
            val countOfWeeks: Int = days / 7
            localizedPeriodString = if (countOfWeeks == 1) {
              getString(R.string.per_week)
            } else {
              resources.getQuantityString(R.plurals.weeks, countOfWeeks, countOfWeeks)
            }
          } else {
            localizedPeriodString = resources.getQuantityString(
              R.plurals.days,
              days,
              days
            )
          }

          subscriptionItemBinding.infoLabel.text = getString(
            R.string.try_format_price,
            localizedPackPrice,
            localizedPeriodString
          )
        } else {
          subscriptionItemBinding.infoLabel.visibility = View.GONE
        }

        // No format arguments are passed here, so the plural template comes back raw. It is then
        // filled with Locale.US, so the day count always uses Western digits.
        val trialPriceTemplate = resources.getQuantityString(
          R.plurals.days,
          trialDays
        )
        val trialTitle = String.format(Locale.US, trialPriceTemplate, trialDays)
        val localizedPriceTrial = getString(R.string.try_format, trialTitle)

        subscriptionItemBinding.nameLabel.text = localizedPriceTrial
        val symbol = inAppHelper.getCurrency(s.sku)

        if (!TextUtils.isEmpty(symbol)) {
          // A trial row shows a zero price followed by the currency symbol from the store, such as
          // "0 $", and hides the price when no symbol is known.
          subscriptionItemBinding.priceLabel.text = String.format("0 %s", symbol)
        } else {
          subscriptionItemBinding.priceLabel.visibility = View.GONE
        }

        subscriptionItemBinding.discountLabel.visibility = View.GONE
      } else {
        // A priced row drops the price chip background and padding and shows the store's localized
        // price as plain text.
        subscriptionItemBinding.priceLabel.background = null
        subscriptionItemBinding.priceLabel.setPadding(0, 0, 0, 0)
        subscriptionItemBinding.priceLabel.setTextColor(
          ResourcesCompat.getColor(resources, R.color.fixed_text_primary, null)
        )

        subscriptionItemBinding.priceLabel.text = localizedPackPrice

        val priceSubscription = inAppHelper.getPrice(s.sku, "subs")
        val oneMonthSubscriptions: List<Subscription> = inAppHelper.subscriptions
          .filterIndexed { _, subscription -> subscription != inAppHelper.hiddenSubscription }

        // The baseline is the non-hidden subscription with the fewest days, and oneMonthPrice is
        // its price per day. If the list is empty, the baseline becomes 0.0 and no discount is
        // shown.
        val oneMonthSubscription: Subscription? = oneMonthSubscriptions.minByOrNull { it.days }
        val oneMonthPrice = if (oneMonthSubscription != null) {
          inAppHelper.getPrice(oneMonthSubscription.sku, "subs") /
                  oneMonthSubscription.days
        } else {
          0.0
        }

        // Compares this row's price per day with the baseline's price per day. For example, a
        // baseline of 9.99 for 30 days costs 0.333 per day, while 59.99 for 365 days costs 0.164
        // per day. That gives a discount of 0.506, which toInt truncates to 50.
        val salePercent = if (oneMonthPrice > 0.0 &&
          localizedPackPrice != null &&
          localizedPackPrice.isNotEmpty() &&
          days > 0 &&
          priceSubscription > 0.0
        ) {
          val currentPrice = priceSubscription / days
          val discount = 1.0 - currentPrice / oneMonthPrice
          (100 * discount).toInt()
        } else {
          null
        }

        // Only values from 1 to 99 are shown. The baseline row itself computes 0, and a
        // pricier-per-day plan computes a negative value, so both hide the label.
        val discore = if (salePercent != null && salePercent in 1..99) {
          getString(R.string.sale, salePercent)
        } else {
          null
        }

        if (discore != null) {
          subscriptionItemBinding.infoLabel.text = discore
        } else {
          subscriptionItemBinding.infoLabel.visibility = View.GONE
        }

        // Shows an approximate monthly cost for plans longer than one 30-day month. For 365 days
        // at 59.99, that is 12 months at 4.999, which "%.0f" prints as 5. Plans of 31 to 59 days
        // count as one month and hide the label.
        if (days > 30) {
          val countOfMonths: Int = days / 30
          val monthPrice = priceSubscription / countOfMonths
          if (monthPrice > 0 && countOfMonths > 1) {
            val localizedMonthPacket = getString(R.string.per_month)
            val symbol = inAppHelper.getCurrency(s.sku)
            if (!TextUtils.isEmpty(symbol)) {
              subscriptionItemBinding.discountLabel.text = String.format(
                Locale.getDefault(),
                "%.0f %s %s",
                monthPrice,
                symbol,
                localizedMonthPacket
              )
            } else {
              subscriptionItemBinding.discountLabel.visibility = View.GONE
            }
          } else {
            subscriptionItemBinding.discountLabel.visibility = View.GONE
          }
        } else {
          subscriptionItemBinding.discountLabel.visibility = View.GONE
        }

        subscriptionItemBinding.nameLabel.text = PendingIntentFlags.formatName(s.name!!, requireContext())
      }

      subscriptionItemBinding.root.setOnClickListener(fun(_: View) {
        // If the host is not an AppCompatActivity, the tap is ignored and the dialog stays open.
        val activity = getActivity() as? AppCompatActivity ?: return
        dismiss()
        // The web purchase route is used when the user has it enabled or the country code is "ru",
        // but only if the subscription has a URL. Otherwise the tap falls through to the in-app
        // purchase.
        if (user.isWebPurchaseEnabled || adsProvidersManager.countryCode == "ru") {
          val url = s.url
          if (url != null) {
            AppActions.openUrl(url, activity)
            return
          }
        }

        val purchaseStatsName = "Subscription purchase dialog ($mStatsSource)"

        inAppHelper.purchase(
          s.sku, "subs",
          activity,
          purchaseStatsName,
          Runnable {
            AppActions.showPromo(
              purchaseStatsName + " (purchase cancellation)",
              promoManager, activity, prefUtils
            )
          }
        )
      })
      binding?.purchaseButtonsContainer?.addView(subscriptionItemBinding.root)
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    _binding = DialogSubsPurchaseBinding.inflate(layoutInflater)
    val builder = AlertDialog.Builder(requireContext(), R.style.AdsDialog)

    // A saved value takes precedence over the field set by newInstance, and a generic label is
    // used when both are empty.
    mStatsSource = savedInstanceState?.getString(statsSourceKey) ?: mStatsSource
    if (TextUtils.isEmpty(mStatsSource)) {
      mStatsSource = "Subscription purchase popup dialog"
    }

    // The binding was inflated two lines above, so the non-null assertion holds here.
    builder.setView(binding!!.root)
    binding?.introLabel?.text = HtmlCompat.fromHtml(
      getString(R.string.enable_subscription), HtmlCompat.FROM_HTML_MODE_LEGACY
    )
    // Closes without requiring the state to be saveable, so tapping after onSaveInstanceState does
    // not throw.
    binding?.closeButton?.setOnClickListener { dismissAllowingStateLoss() }
    binding?.privacyButton?.paint?.isUnderlineText = true
    binding?.privacyButton?.setOnClickListener { AppActions.openPrivacyPolicy(it.context) }
    binding?.termsButton?.paint?.isUnderlineText = true
    binding?.termsButton?.setOnClickListener { AppActions.openTerms(it.context) }

    val dialog = builder.create()
    // Touching outside the dialog does not close it; only the close button or a row tap dismisses
    // it.
    dialog.setCanceledOnTouchOutside(false)
    return dialog
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Clearing the binding makes any later reload, for example from a coroutine still finishing,
    // exit at the guard.
    _binding = null
  }

  override fun onPause() {
    super.onPause()
    // Matches the registration in onResume, so broadcasts are received only while the dialog is
    // resumed.
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(pricesListener)
  }

  override fun onResume() {
    super.onResume()
    // Rows are loaded before the receiver is registered. A "skus_loaded" broadcast arriving
    // afterwards rebuilds them again, for example once store prices become available.
    loadSubscriptions()
    LocalBroadcastManager.getInstance(requireContext())
      .registerReceiver(
        pricesListener,
        IntentFilter("skus_loaded")
      )
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Stores the label so the restore step in onCreateDialog can recover it after recreation.
    outState.putString(statsSourceKey, mStatsSource)
    super.onSaveInstanceState(outState)
  }
}
