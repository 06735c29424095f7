/*
 * Shows a one-year subscription offer: prices come from inAppHelper, and a local "skus_loaded"
 * broadcast refreshes them while the dialog is resumed. The receiver is registered in onResume and
 * removed in onPause, so updates only run between those calls. Every layout change of the root
 * view calls updateLayout, which positions the content based on whether the terms label is shown.
 * Buttons dismiss and notify listener, start a purchase, or open policy pages. The binding is
 * cleared in onDestroyView, so view access goes through the nullable binding.
 */
package com.zenvivex.mirelia.ui.dialogs

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.OneYearDialogBinding
import com.zenvivex.mirelia.infrastructure.utils.AppActions

class OneYearDialog : PurchaseDialog() {
    private var binding: OneYearDialogBinding? = null

    private val skusLoadedReceiver = SkusLoadedReceiver()

    override val fragmentTag = OneYearDialog::class.java.simpleName

    // While the terms are shown, top padding pushes the content so the terms button ends near the bottom of the scroll view
    private fun updateLayout() {
        if (binding?.termsLabel != null && binding?.termsLabel?.visibility == View.VISIBLE) {
            binding?.stubStretch?.visibility = View.GONE

            // Example: a 1000px scroll view, a terms button bottom at 900 and a current top
            // padding of 100 give a delta of 1000 - (900 - 100) = 200. With 32dp equal to 64px,
            // the new top padding is 136.
            val scrollViewHeight = binding?.scrollView?.height!!.toFloat()
            val termsButtonBottom = binding?.termsButton?.y!! + binding?.termsButton?.height!!
            val contentContainerTop = binding?.scrollContentContainer?.paddingTop!!.toFloat()
            val paddingBottomDelta = scrollViewHeight - (termsButtonBottom - contentContainerTop)
            // Keeps a 32dp gap between the terms button and the bottom edge.
            val newPaddingBottom = paddingBottomDelta - AppActions.dpToPx(32f, requireContext())
            binding?.scrollContentContainer?.setPadding(
                binding?.scrollContentContainer!!.paddingStart.toInt(),
                newPaddingBottom.toInt(),
                binding?.scrollContentContainer!!.paddingEnd.toInt(),
                binding?.scrollContentContainer!!.paddingBottom.toInt()
            )
        } else {
            // With no terms shown, the stretch stub takes over spacing and the top padding is
            // reset to 0.
            binding?.stubStretch?.visibility = View.VISIBLE
            binding?.scrollContentContainer?.setPadding(
                binding?.scrollContentContainer!!.paddingStart.toInt(),
                0,
                binding?.scrollContentContainer!!.paddingEnd.toInt(),
                binding?.scrollContentContainer!!.paddingBottom.toInt()
            )
        }
    }

    private fun updatePrices() {
        // Premium users keep whatever label state the layout has.
        if (user.isPremium()) return

        val subscription = inAppHelper.getSubscription()
        // The labels are visible only when both a subscription and its price are known, which
        // selects the padded branch of updateLayout.
        if (subscription == null) {
            binding?.termsLabel?.visibility = View.GONE
            binding?.infoLabel?.visibility = View.GONE
        } else {
            // "subs" is passed as the product type for the price lookup.
            val price = inAppHelper.getPrice(subscription.sku, "subs")
            if (price != null) {
                binding?.infoLabel?.text = getString(R.string.buy_year_subs_button, price)
                binding?.infoLabel?.visibility = View.VISIBLE

                binding?.termsLabel?.text = getString(R.string.terms_desc_short, price)
                binding?.termsLabel?.visibility = View.VISIBLE
            } else {
                binding?.infoLabel?.visibility = View.GONE
                binding?.termsLabel?.visibility = View.GONE
            }
        }
    }

    /**
     * An inner class, so a broadcast can call this dialog's updatePrices directly.
     */
    private inner class SkusLoadedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updatePrices()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = OneYearDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(skusLoadedReceiver)
        }
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            // Paired with the unregister in onPause, so the receiver is never registered twice.
            LocalBroadcastManager.getInstance(it).registerReceiver(skusLoadedReceiver, IntentFilter("skus_loaded"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.closeButton?.setOnClickListener {
            dismiss()
            listener?.onClosed()
        }

        binding?.subscribeButton?.setOnClickListener {
            // A user who is already premium is sent to subscription settings instead of buying.
            if (user.isPremium()) {
                dismiss()
                AppActions.openSubscriptionSettings(it.context)
            } else {
                // "Download dialog" is the source when none was given.
                val source = statsSource ?: "Download dialog"
                inAppHelper.getSubscription()?.let { subscription ->
                    val act = activity as AppCompatActivity? ?: return@setOnClickListener
                    AppActions.subscribe(subscription, act, source, inAppHelper, {
                        // Runs when the purchase is cancelled.
                        purchaseWasCancelled = true
                    })
                }
            }
        }

        binding?.notNowButton?.setOnClickListener {
            dismiss()
            listener?.onNotNow()
        }

        binding?.privacyButton?.paint?.isUnderlineText = true
        binding?.privacyButton?.setOnClickListener {
            AppActions.openPrivacyPolicy(it.context)
        }
        binding?.termsButton?.paint?.isUnderlineText = true
        binding?.termsButton?.setOnClickListener {
            AppActions.openTermsOfService(it.context)
        }

        // Re-runs on each layout pass, so padding follows label visibility changes made by
        // updatePrices.
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateLayout()
        }

        // Fills the prices right away in case the SKUs loaded before the receiver was registered.
        updatePrices()
    }
}
