/*
 * Shows the trial or subscribe offer as a dialog fragment. onCreateView checks that the required
 * views of trial_dialog exist and builds PopupBinding from them. onViewCreated picks the buy text
 * from the trial state and account kind, adapts the dialog for anonymous users and shows the
 * subscription price in the terms label when it is known. It also registers LayoutAdjustListener
 * for the pre-draw pass. Button clicks go to DialogClickListener with this dialog, and
 * onDestroyView clears the binding. isAnonymous is read in onViewCreated, so it has to be set
 * before the view is created.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ads.ProviderChooser
import app.links.LinkClickListener
import app.ui.binding.PopupBinding
import androidx.viewbinding.ViewBindings
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class TrialDialog : HiltUserApiFragmentG() {
    /**
     * Internal, so other code in the module can reach the views. It is set by onCreateView and is
     * null again after onDestroyView.
     */
    internal var binding: PopupBinding? = null

    /**
     * When true, the not now button is hidden and the anonymous title and background are used.
     */
    @JvmField
    var isAnonymous: Boolean = false

    @Inject lateinit var adsProvidersManager: ProviderChooser
    @Inject lateinit var apiInterface: ApiInterface

    override val screenTag: String get() = className

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.trial_dialog, container, false)

        // Required views are looked up in turn; missingId holds the one that was not found.
        var missingId = R.id.arrow
        // arrow is only checked for presence; unlike the other views, it is not passed to
        // PopupBinding.
        if ((ViewBindings.findChildViewById<View>(rootView, missingId) as ImageView?) != null) {
            missingId = R.id.background_view
            val background_view = ViewBindings.findChildViewById<View>(rootView, missingId) as ImageView?
            if (background_view != null) {
                missingId = R.id.buy_label
                val buy_label = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                if (buy_label != null) {
                    missingId = R.id.close_button
                    val close_button = ViewBindings.findChildViewById<View>(rootView, missingId) as ImageButton?
                    if (close_button != null) {
                        missingId = R.id.intro_label
                        val intro_label = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                        if (intro_label != null) {
                            missingId = R.id.not_now_button
                            val not_now_button = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                            if (not_now_button != null) {
                                missingId = R.id.privacy_button
                                val privacy_button = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                                if (privacy_button != null) {
                                    missingId = R.id.purchase_button
                                    val purchase_button = ViewBindings.findChildViewById<View>(rootView, missingId) as ConstraintLayout?
                                    if (purchase_button != null) {
                                        missingId = R.id.scroll_content_container
                                        val scroll_content_container = ViewBindings.findChildViewById<View>(rootView, missingId) as ConstraintLayout?
                                        if (scroll_content_container != null) {
                                            missingId = R.id.scroll_view
                                            val scroll_view = ViewBindings.findChildViewById<View>(rootView, missingId) as ScrollView?
                                            if (scroll_view != null) {
                                                missingId = R.id.stub_stretch
                                                // stub_stretch is kept as a plain View, so any view
                                                // type is accepted for it.
                                                val stub_stretch: View? = ViewBindings.findChildViewById<View>(rootView, missingId)
                                                if (stub_stretch != null) {
                                                    missingId = R.id.terms_button
                                                    val terms_button = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                                                    if (terms_button != null) {
                                                        missingId = R.id.terms_label
                                                        val terms_label = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                                                        if (terms_label != null) {
                                                            // The layout root must be a ConstraintLayout, or
                                                            // this cast throws ClassCastException.
                                                            val root = rootView as ConstraintLayout
                                                            binding = PopupBinding(
                                                                root,
                                                                background_view,
                                                                buy_label,
                                                                close_button,
                                                                intro_label,
                                                                not_now_button,
                                                                privacy_button,
                                                                purchase_button,
                                                                scroll_content_container,
                                                                scroll_view,
                                                                stub_stretch,
                                                                terms_button,
                                                                terms_label
                                                            )
                                                            return root
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A lookup that returned null ends here. For example, a layout without scroll_view stops
        // the chain at it, and the message carries scroll_view's full resource name.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        // The binding is cleared before the base implementation runs, so any base code that
        // reaches it afterwards finds null.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The second argument picks the action in DialogClickListener: 0 goes on close, 1 on
        // purchase, 2 on not now.
        binding?.closeButton?.setOnClickListener(DialogClickListener(this, 0))

        // With no subscription info the trial check is false, so only a site account gets the
        // subscribe text. For example, a store account whose trialUsed is false or null sees
        // try_7_days_free.
        val subscriptionInfo = user.subscriptionInfo
        if (subscriptionInfo?.trialUsed == true || user.isSiteAccount()) {
            binding?.buyLabel?.text = getString(R.string.subscribe)
        } else {
            binding?.buyLabel?.text = getString(R.string.try_7_days_free)
        }

        binding?.purchaseButton?.setOnClickListener(DialogClickListener(this, 1))

        // Anonymous users get no not now button, so it gets no listener; everyone else gets action
        // 2.
        if (isAnonymous) {
            binding?.notNowButton?.visibility = View.GONE
        } else {
            binding?.notNowButton?.setOnClickListener(DialogClickListener(this, 2))
        }

        // For anonymous users the title and background are replaced; everyone else keeps the
        // layout defaults.
        if (isAnonymous) {
            binding?.introLabel?.text = getString(R.string.trial_dialog_anon_title)
            binding?.backgroundView?.setImageResource(R.drawable.anon_trial_dialog_background)
        }

        // Both links are drawn underlined, and each gets its own LinkClickListener.
        binding?.privacyButton?.let { it.paint?.isUnderlineText = true }
        binding?.privacyButton?.setOnClickListener(LinkClickListener(7))
        binding?.termsButton?.let { it.paint?.isUnderlineText = true }
        binding?.termsButton?.setOnClickListener(LinkClickListener(8))

        // The price line is only for store accounts with an active subscription product. That
        // product's price, queried with product type 'subs', fills terms_desc_short and makes the
        // label visible. In every other case the label keeps the visibility set in the layout.
        if (!user.isSiteAccount()) {
            val activeSub = inAppHelper.getActiveSubscription()
            if (activeSub != null) {
                val price = inAppHelper.getFormattedPrice(activeSub.productId, "subs")
                if (price != null) {
                    binding?.termsLabel?.text = getString(R.string.terms_desc_short, price)
                    binding?.termsLabel?.visibility = View.VISIBLE
                }
            }
        }

        // Pre-draw listeners run after layout and before drawing. LayoutAdjustListener therefore
        // gets the view once it has been laid out but before it appears.
        view.viewTreeObserver.addOnPreDrawListener(LayoutAdjustListener(view, this))
    }

    private companion object {
        /**
         * The simple class name, returned as the screen tag.
         */
        private val className: String = TrialDialog::class.java.simpleName
    }
}
