/*
 * Shows a download prompt whose labels depend on the user's trial state and the book's product
 * type, with buttons to close, open the paywall, go on without subscribing, or view privacy and
 * terms pages. The view binding lives from onCreateView to onDestroyView. Close and not-now
 * dismiss the dialog and then report onClose or onConfirm to the inherited listener. Subscribe
 * dismisses the dialog and opens the paywall without a listener callback. After every layout pass,
 * updateLayout sets the content's top padding.
 */
package com.zenvivex.mirelia.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.DownloadDialogBinding
import com.zenvivex.mirelia.infrastructure.ads.AdsProvidersManager
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DownloadDialog : BaseAccessChecker() {

    /**
     * Nulled in onDestroyView so the dialog holds no views after they are destroyed, which is why
     * every access goes through ?.
     */
    private var binding: DownloadDialogBinding? = null

    @Inject
    lateinit var adsProvidersManager: AdsProvidersManager

    @Inject
    lateinit var apiInterface: ApiInterface

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DownloadDialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.closeButton?.setOnClickListener {
            dismiss()
            listener?.onClose()
        }

        // The subscribe text shows if either trial flag is set; a null subscriptionInfo leaves
        // only the user's own flag to decide.
        val iap = user.subscriptionInfo
        if (iap?.isTrialUsed == true || user.isTrialUsed) {
            binding?.buyLabel?.text = getString(R.string.subscribe)
        } else {
            binding?.buyLabel?.text = getString(R.string.try_7_days_free)
        }

        // Any product type other than EBOOKS, and a null book, get the audiobook header.
        val book = book
        if (book?.productType == ProductType.EBOOKS) {
            binding?.introLabel?.text = getString(R.string.download_ebook_dialog_header)
        } else {
            binding?.introLabel?.text = getString(R.string.download_audiobook_dialog_header)
        }

        binding?.subscribeButton?.setOnClickListener {
            dismiss()
            LayoutUtils.showPaywallScreen(it.context)
        }

        binding?.notNowButton?.setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }

        binding?.privacyButton?.paint?.isUnderlineText = true
        // The privacy and terms links open their pages without dismissing the dialog.
        binding?.privacyButton?.setOnClickListener {
            LayoutUtils.showPrivacyWebview(it.context)
        }

        binding?.termsButton?.paint?.isUnderlineText = true
        binding?.termsButton?.setOnClickListener {
            LayoutUtils.showTermsWebview(it.context)
        }

        // Runs after every layout pass of the root view, so the padding follows size and content
        // changes.
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateLayout()
        }
    }

    override fun getFragmentTag(): String {
        return fragmentTag
    }

    private val fragmentTag: String = DownloadDialog::class.java.simpleName

    /**
     * With the terms label shown, the stretch stub is hidden and top padding pushes the content
     * down until it ends 32dp above the scroll view's bottom; otherwise the stub is shown and top
     * padding is 0.
     */
    private fun updateLayout() {
        if (binding?.termsLabel?.visibility == View.VISIBLE) {
            binding?.stubStretch?.visibility = View.GONE
            // Content height is the terms button's bottom less the current top padding. For
            // example, a 1000px scroll view, a button at y 700 with height 50, padding 100 and
            // 32dp of 64px give 1000 − 650 − 64 = 286.
            val newScrollContentPaddingTop = binding?.scrollView?.height!! -
                    (binding?.termsButton?.y!! + binding?.termsButton?.height!! - binding?.scrollContentContainer?.paddingTop!!) -
                    LayoutUtils.convertDpToPx(32f, requireContext())
            binding?.scrollContentContainer?.setPadding(
                binding?.scrollContentContainer?.paddingStart ?: 0,
                newScrollContentPaddingTop.toInt(),
                binding?.scrollContentContainer?.paddingEnd ?: 0,
                binding?.scrollContentContainer?.paddingBottom ?: 0
            )
            return
        }
        binding?.stubStretch?.visibility = View.VISIBLE
        val newScrollContentPaddingTop = 0
        binding?.scrollContentContainer?.setPadding(
            binding?.scrollContentContainer?.paddingStart ?: 0,
            newScrollContentPaddingTop,
            binding?.scrollContentContainer?.paddingEnd ?: 0,
            binding?.scrollContentContainer?.paddingBottom ?: 0
        )
    }

}
