/*
 * Shows a time-limited discounted subscription offer. newInstance sets the offer and stats source.
 * They are kept across recreation as strings in the saved state and restored in onCreate, which
 * also records when the offer was shown. onCreateView builds the offer text from the display
 * config, with the discount and promo price highlighted and the base price struck through. It then
 * fills the counters once through updateCountdown and starts a ProgressCountdownTimer for the time
 * left until validTo. onDestroy cancels that timer and drops the binding.
 */
package app.ui.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible

import app.billing.SubscriptionRepository
import app.billing.appScope
import app.time.Clock

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.PromoSubscriptionDialogBinding
import com.zenvivex.mirelia.infrastructure.models.PromoSubscription
import com.zenvivex.mirelia.infrastructure.models.PromoSubscription.DisplayConfig
import com.google.gson.Gson

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.launch

import java.util.Locale
import java.util.concurrent.TimeUnit

@AndroidEntryPoint
class PromoSubscriptionDialog : HiltUserSessionFragment() {

    lateinit var promoManager: SubscriptionRepository
    var subscription: PromoSubscription? = null
    private var binding: PromoSubscriptionDialogBinding? = null
    /**
     * Used for the countdown; the shown time saved in onCreate comes from promoManager.clock
     * instead.
     */
    lateinit var clock: Clock
    private var timer: CountDownTimer? = null

    override val screenTag: String = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // A saved value takes precedence; on first creation the value set by newInstance is kept.
        statsSource = savedInstanceState?.getString("statsSource") ?: statsSource
        // An unreadable saved subscription falls back to the current one
        subscription = savedInstanceState?.getString("subscription")?.let { str ->
            try {
                Gson().fromJson(str, PromoSubscription::class.java)
            } catch (e: Throwable) {
                null
            }
        } ?: subscription
        // The time is read before launching, so the saved moment is when onCreate ran, not when
        // the coroutine gets to run.
        val currentTimeMillis = promoManager.clock.currentTimeMillis()
        appScope.launch {
            promoManager.saveLastShownTime(currentTimeMillis)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PromoSubscriptionDialogBinding.inflate(inflater)
        // The second argument tells the shared listener which button was tapped: 0 for reject, 1
        // for buy, 2 for close.
        binding?.rejectPromoButton?.setOnClickListener(PromoDialogClickListener(this, 0))
        binding?.buyPromoButton?.setOnClickListener(PromoDialogClickListener(this, 1))
        binding?.closeButton?.setOnClickListener(PromoDialogClickListener(this, 2))
        // Without a display config the labels stay unfilled and no timer or shown event happens,
        // but the view is still returned.
        subscription?.displayConfig?.let { displayConfig ->
            val discountPercent = displayConfig.discountPercent
            val discountPeriodStr: String
            val chargePeriodStr: String
            when (displayConfig.period) {
                DisplayConfig.Period.WEEK -> {
                    discountPeriodStr = resources.getQuantityString(R.plurals.weeks, displayConfig.termCount, displayConfig.termCount)
                    chargePeriodStr = getString(R.string.week)
                }
                DisplayConfig.Period.MONTH -> {
                    discountPeriodStr = resources.getQuantityString(R.plurals.months, displayConfig.termCount, displayConfig.termCount)
                    chargePeriodStr = getString(R.string.month)
                }
                DisplayConfig.Period.THREE_MONTHS -> {
                    // termCount counts three-month terms, so termCount 2 gives a duration of "6
                    // months" while the charge period reads as three months.
                    discountPeriodStr = resources.getQuantityString(R.plurals.months, displayConfig.termCount * 3, displayConfig.termCount * 3)
                    chargePeriodStr = getString(R.string.three_months)
                }
                DisplayConfig.Period.YEAR -> {
                    discountPeriodStr = resources.getQuantityString(R.plurals.years, displayConfig.termCount, displayConfig.termCount)
                    chargePeriodStr = getString(R.string.year)
                }
                else -> {
                    // An unknown period closes the dialog and skips the rest of this block, so no
                    // timer starts and no event is logged.
                    dismiss()
                    return@let
                }
            }
            // toInt truncates, so a price of 199.9 shows as "199" plus the ruble symbol.
            val promoPrice = "${displayConfig.promoTermPrice.toInt()}${getString(R.string.ruble_symbol)}"
            val discountPeriod = promoPrice + "/" + chargePeriodStr
            val basePeriod = "${displayConfig.regularTermPrice.toInt()}${getString(R.string.ruble_symbol)}"
            binding?.buyPromoButton?.text = (getString(R.string.buy_with_discount) + " $discountPercent%").uppercase()
            val discountStr = "$discountPercent%"
            // The message contains the discount text and the base price followed by the promo
            // price per period; the span lookups below search for these exact strings.
            val msg: String = getString(R.string.cosmic_offer_format_no_duration, discountStr, basePeriod + " " + discountPeriod)
            val offerMessage = SpannableString(msg)
            val discountIndex = offerMessage.indexOf(discountStr)
            offerMessage.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.promo_accent, null)), discountIndex, discountIndex +
                        discountStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            offerMessage.setSpan(
                StyleSpan(Typeface.BOLD), discountIndex, discountIndex + discountStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // This finds the first occurrence of the base price, which is why the promo price
            // search starts after it.
            val basePriceIndex = offerMessage.indexOf(basePeriod)
            offerMessage.setSpan(
                StrikethroughSpan(),
                basePriceIndex,
                basePriceIndex + basePeriod.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The promo price follows the base price, which may end with the same digits
            val promoPeriodIndex = offerMessage.indexOf(promoPrice, basePriceIndex + basePeriod.length)
            offerMessage.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.promo_accent, null)),
                promoPeriodIndex,
                promoPeriodIndex + promoPrice.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            offerMessage.setSpan(
                StyleSpan(Typeface.BOLD),
                promoPeriodIndex,
                promoPeriodIndex + promoPrice.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // A term count of 0 leaves no duration to describe, so the terms label is hidden.
            if (displayConfig.termCount == 0) {
                binding?.offerInfoLabel?.isVisible = false
            } else {
                binding?.offerInfoLabel?.text = getString(R.string.offer_terms, discountPeriod, discountPeriodStr, basePeriod)
                binding?.offerInfoLabel?.isVisible = true
            }
            binding?.promoContentLabel?.text = offerMessage
            // onCreateView can run again for the same fragment, so any earlier timer is stopped
            // before a new one is created.
            timer?.cancel()
            // Milliseconds left until the offer's validTo.
            val timeToCounting = subscription!!.validTo - clock.currentTimeMillis()
            updateCountdown(timeToCounting)
            timer = ProgressCountdownTimer(timeToCounting, this).start()
            // Logged each time the offer view is built.
            trackingUtils.logPromoEvent("Dialog shown", subscription?.uniqueOfferId, statsSource)
        }
        val view = binding!!.root
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this the binding is null, so later updateCountdown calls change nothing.
        timer?.cancel()
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        statsSource?.let { outState.putString("statsSource", it) }
        // Stored as Gson JSON under the key onCreate reads back.
        subscription?.let { s -> outState.putString("subscription", Gson().toJson(s)) }
        super.onSaveInstanceState(outState)
    }

    fun updateCountdown(timeToCount: Long) {
        // Worked example: 90,061,000 ms becomes 90,061 s, which gives 1 day and 01:01:01. Any part
        // of a second is dropped.
        val allSeconds: Long = TimeUnit.MILLISECONDS.toSeconds(timeToCount)
        val secondsToShow = (allSeconds % 60).toInt()
        val minutesToShow = (allSeconds / 60).toInt() % 60
        val hoursToShow = (allSeconds / 3600).toInt() % 24
        val daysToShow = (allSeconds / 86400).toInt()
        val locale = Locale.getDefault()
        binding?.secondsCounter?.text = "%02d".format(locale, secondsToShow)
        binding?.minutesCounter?.text = "%02d".format(locale, minutesToShow)
        binding?.hoursCounter?.text = "%02d".format(locale, hoursToShow)
        // Days are not padded and are not capped, unlike hours, which wrap at 24.
        binding?.daysCounter?.text = "%d".format(locale, daysToShow)
    }

    companion object {
        val TAG: String = PromoSubscriptionDialog::class.java.simpleName

        /**
         * The values are set on fields rather than arguments, so after recreation they come only
         * from onSaveInstanceState.
         */
        fun newInstance(promoSubscription: PromoSubscription, statsSource: String) : PromoSubscriptionDialog {
            val fragment = PromoSubscriptionDialog()
            fragment.statsSource = statsSource
            fragment.subscription = promoSubscription
            return fragment
        }
    }

}
