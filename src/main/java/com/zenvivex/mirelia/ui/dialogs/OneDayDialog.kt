/*
 * Shows a bottom sheet that sells one-day access, or closes itself at once and reports a skip when
 * no current subscription product exists or the user already subscribes. The view binding lives
 * from onCreateView to onDestroyView, so every use of it is null-safe. When specialOffer is set,
 * the sheet swaps its texts, hides the close button and cannot be cancelled, and leaving through
 * the close or not-now button records the offer as shown. The purchase button sends subscribers to
 * subscription management and starts a purchase for everyone else.
 */
package com.zenvivex.mirelia.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.OneDayDialogBinding
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.utils.AppActions
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Dialog offering one-day access.
 */
@AndroidEntryPoint
class OneDayDialog : BaseBottomSheetDialog() {

    @Inject lateinit var apiInterface: ApiInterface

    override val fragmentTag: String = OneDayDialog::class.java.simpleName
    /**
     * Read in onViewCreated, so it must be set before the view is created for the texts and cancel
     * lock to apply.
     */
    var specialOffer: Boolean = false
    private var binding: OneDayDialogBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = OneDayDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding the destroyed view hierarchy.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.closeButton?.setOnClickListener {
            if (specialOffer) {
                prefUtils.setSpecialOfferShown(true)
            }
            dismiss()
            // Closing reports onDismissed, while the not-now button reports onSkipped.
            listener?.onDismissed()
        }

        val product = inAppHelper.currentSubscription()?.sku
        if (product == null || user.hasSubscription()) {
            dismiss()
            listener?.onSkipped()
        } else {
            // Looks up the price of the subscription's sku as an "inapp" product; with no price, a
            // generic label without an amount is shown instead.
            val price = inAppHelper.getPrice(product, "inapp")
            if (price != null) {
                binding?.buyLabel?.text = getString(R.string.buy_one_day, price)
            } else {
                binding?.buyLabel?.text = getString(R.string.buy_one_day_access)
            }
        }

        if (specialOffer) {
            binding?.introLabel?.text = getString(R.string.especially_for_you)
            binding?.infoLabel?.text = getString(R.string.full_access_one_day_especially)
            binding?.closeButton?.visibility = View.GONE
            // With the close button gone and cancelling disabled, the buttons are the only ways
            // out.
            isCancelable = false
        }

        // Start purchase
        binding?.purchaseButton?.setOnClickListener {
            // Checked again at click time, because the subscription state may have changed since
            // the sheet opened.
            if (user.hasSubscription()) {
                dismiss()
                AppActions.openSubscriptions(it.context)
            } else {
                AppActions.startPurchase(
                    activity as AppCompatActivity?, statsSource ?: "Trial dialog", inAppHelper,
                    apiInterface,
                ) {
                    // Runs when the purchase flow reports a cancellation.
                    purchaseWasCancelled = true
                }
            }
        }

        // Not now
        binding?.notNowButton?.setOnClickListener {
            if (specialOffer) {
                prefUtils.setSpecialOfferShown(true)
            }
            dismiss()
            listener?.onSkipped()
        }

        // Policies
        binding?.privacyButton?.paint?.isUnderlineText = true
        binding?.privacyButton?.setOnClickListener {
            AppActions.openPrivacyPolicy(it.context)
        }
        binding?.termsButton?.paint?.isUnderlineText = true
        binding?.termsButton?.setOnClickListener {
            AppActions.openTermsOfUse(it.context)
        }
    }
}
