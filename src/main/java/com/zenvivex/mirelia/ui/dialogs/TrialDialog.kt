/*
 * Shows a subscription offer dialog whose buttons either dismiss it and notify the inherited
 * listener, or open the market, privacy or terms screens. The view binding lives from onCreateView
 * to onDestroyView, and every access to it is null-safe. onViewCreated picks the label text from
 * the user's subscription state, applies the specialOffer variant, wires the clicks and registers
 * a one-shot pre-draw listener. When the terms label is visible, that listener runs after the
 * first layout and pushes the scroll content down so the terms button ends 32dp above the bottom
 * of the scroll view.
 */
package com.zenvivex.mirelia.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.TrialDialogBinding
import com.zenvivex.mirelia.infrastructure.ads.AdsProvidersManager
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.utils.BookAccessChecker
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class TrialDialog : Hilt_TrialDialog() {

    override val fragmentTag: String = TrialDialog::class.java.simpleName
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever no view exists; the
     * pre-draw listener also reads it through the dialog.
     */
    private var binding: TrialDialogBinding? = null

    @Inject
    lateinit var adsProvidersManager: AdsProvidersManager

    @Inject
    lateinit var apiInterface: ApiInterface
    /**
     * Read only in onViewCreated, so it must be set before the view is created; when true, the
     * not-now button is hidden and the intro text and background switch to the anonymous variant.
     */
    var specialOffer = false

    /**
     * The close and not-now clicks use this so that an IllegalStateException from dismiss is
     * swallowed and the listener callback after it still runs.
     */
    private fun dismissWithCheck() {
        try {
            dismiss()
        } catch (e: IllegalStateException) {
            // хз как, но бывает
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TrialDialogBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        // Cleared so the dialog holds no reference to the destroyed view tree.
        binding = null

        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        binding?.closeButton?.setOnClickListener {
            dismissWithCheck()
            listener?.onClose()
        }
        // Shows the subscribe text when the subscription is active or the user is eligible for a
        // trial, and the seven-day free text otherwise.
        if (user.subscriptionInfo?.isActive() == true || user.isEligibleForTrial) {
            binding?.buyLabel?.text = getString(R.string.subscribe)
        } else {
            binding?.buyLabel?.text = getString(R.string.try_7_days_free)
        }
        binding?.purchaseButton?.setOnClickListener {
            dismiss()
            BookAccessChecker.navigateToMarketActivity(it.context)
        }
        // With specialOffer, the not-now button is gone and gets no click listener, so onConfirm
        // is never called from this dialog.
        if (specialOffer) {
            binding?.notNowButton?.visibility = View.GONE
        } else {
            binding?.notNowButton?.setOnClickListener {
                dismissWithCheck()
                listener?.onConfirm()
            }
        }
        if (specialOffer) {
            binding?.introLabel?.text = getString(R.string.trial_dialog_anon_title)
            binding?.backgroundView?.setImageResource(R.drawable.anon_trial_dialog_background)
        }

        binding?.privacyButton?.paint?.isUnderlineText = true
        binding?.privacyButton?.setOnClickListener {
            BookAccessChecker.openPrivacyPolicy(it.context)
        }
        binding?.termsButton?.paint?.isUnderlineText = true
        binding?.termsButton?.setOnClickListener {
            BookAccessChecker.openTermsOfUse(it.context)
        }

        // Sizes are only known after the first layout pass, so the padding is adjusted in a
        // pre-draw callback instead of here.
        view.viewTreeObserver.addOnPreDrawListener(
            PreDrawListener(view, this)
        )
    }

    private class PreDrawListener(
        private val view: View,
        private val dialog: TrialDialog
    ) : ViewTreeObserver.OnPreDrawListener {

        override fun onPreDraw(): Boolean {
            // Removing itself first makes the adjustment run once; the isAlive check avoids the
            // exception that removing from a dead observer throws.
            if (view.viewTreeObserver.isAlive) {
                view.viewTreeObserver.removeOnPreDrawListener(this)
            }

            if (dialog.binding?.termsLabel?.visibility == View.VISIBLE) {
                dialog.binding?.stubStretch?.visibility = View.GONE
                // q is the scroll view's height and w is the terms button's bottom with the
                // current top padding taken out, so padding applied earlier does not add up.
                val q = dialog.binding?.scrollView!!.height

//                termsButton bottom
                val w = (dialog.binding?.termsButton!!.y + dialog.binding?.termsButton!!.height) - dialog.binding?.scrollContentContainer!!.paddingTop

//                 выставить padding-top: q - w

                val padding: Float = q - w

                // Example: a 1000px scroll view and a terms button at y 700 with height 50 and top
                // padding 0 give w 750 and padding 250; at density 2, the 32dp margin is 64px,
                // leaving 186px of padding, so the button's bottom lands at 936px.
                val padd32 = padding - BookAccessChecker.dpToPx(32f, dialog.requireContext())

                dialog.binding?.scrollContentContainer?.setPadding(
                    dialog.binding?.scrollContentContainer?.paddingStart ?: 0,
                    padd32.toInt(),
                    dialog.binding?.scrollContentContainer?.paddingEnd ?: 0,
                    dialog.binding?.scrollContentContainer?.paddingBottom ?: 0
                )
            } else {
                // Without the terms label, the stretch stub takes the space instead and the top
                // padding is reset to zero.
                dialog.binding?.stubStretch?.visibility = View.VISIBLE
                dialog.binding?.scrollContentContainer?.setPadding(
                    dialog.binding?.scrollContentContainer?.paddingStart ?: 0,
                    0,
                    dialog.binding?.scrollContentContainer?.paddingEnd ?: 0,
                    dialog.binding?.scrollContentContainer?.paddingBottom ?: 0
                )
            }
            // Returning true lets the current frame draw.
            return true
        }
    }
}
