/*
 * Shows a one-day access offer as a dialog fragment. onCreateView inflates one_day_dialog, checks
 * that each required view exists and builds BookItemBinding from them. onViewCreated then fills
 * the texts from the user and the store price and wires the buttons, and onDestroyView drops the
 * binding. Close, purchase and not now clicks go to OneDayDialogClickListener with codes 0, 1 and
 * 2, which reads isSpecialOffer, user, inAppHelper and apiService back from this dialog.
 * isSpecialOffer is read in onViewCreated, so it has to be set before the view is created.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.layout.BookItemBinding
import app.links.LinkClickListener
import androidx.viewbinding.ViewBindings
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class OneDayDialog : HiltUserApiFragmentB() {

    /**
     * Public plain field that callers set right after construction. When true, onViewCreated
     * switches to the special-offer texts and blocks cancelling, and the close and not now
     * handlers record an analytics flag.
     */
    @JvmField
    var isSpecialOffer: Boolean = false

    /**
     * Non-null only between a successful onCreateView and onDestroyView. Every use goes through a
     * safe call, so code running outside that window does nothing.
     */
    private var binding: BookItemBinding? = null

    /**
     * Injected by Hilt; OneDayDialogClickListener passes it to SubscriptionUtils.checkSubscription
     * when purchase is tapped.
     */
    @Inject
    lateinit var apiService: ApiInterface

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.one_day_dialog, container, false)

        // Required views are looked up in turn; missingId holds the one that was not found.
        var missingId = R.id.background_view
        // background_view is only checked for presence and is not passed to the binding.
        if ((ViewBindings.findChildViewById<View>(rootView, missingId) as ImageView?) != null) {
            missingId = R.id.buy_label
            val buy_label = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
            if (buy_label != null) {
                missingId = R.id.close_button
                val close_button = ViewBindings.findChildViewById<View>(rootView, missingId) as ImageButton?
                if (close_button != null) {
                    missingId = R.id.info_label
                    val info_label = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                    if (info_label != null) {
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
                                        missingId = R.id.terms_button
                                        val terms_button = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                                        if (terms_button != null) {
                                            // The layout root must be a ConstraintLayout, or this
                                            // cast throws ClassCastException.
                                            val root = rootView as ConstraintLayout
                                            binding = BookItemBinding(
                                                root,
                                                buy_label,
                                                close_button,
                                                info_label,
                                                intro_label,
                                                not_now_button,
                                                privacy_button,
                                                purchase_button,
                                                terms_button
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
        // Reached as soon as any lookup returns null. For example, if intro_label is absent, the
        // message carries intro_label's full resource name, and the later views are never looked
        // up.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the dialog from holding views of the destroyed hierarchy.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (binding?.closeButton as ImageButton?)?.setOnClickListener(
            OneDayDialogClickListener(this, 0)
        )

        var price: String? = null
        // A null id means the one-day product is not available from the billing helper.
        val productId = inAppHelper.getOneDaySubscription()?.productId
        // A site account is treated like a missing product: the dialog is dismissed and the
        // presenter is asked for the one-day offer instead.
        if (productId != null && !user.isSiteAccount()) {
            // The price is queried with product type 'inapp'. A formatted price such as 1.99 fills
            // the buy_one_day template, and a null price falls back to the plain
            // buy_one_day_access text.
            price = inAppHelper.getFormattedPrice(productId, "inapp")
            if (price != null) {
                (binding?.buyLabel as TextView?)?.text = getString(R.string.buy_one_day, price)
            } else {
                (binding?.buyLabel as TextView?)?.text = getString(R.string.buy_one_day_access)
            }
        } else {
            dismiss()
            presenter?.showOneDayOffer()
        }

        // Special offer mode replaces both labels and hides the close button. With isCancelable
        // false, back presses and outside touches no longer dismiss the dialog, so only its
        // remaining buttons can act on it.
        if (isSpecialOffer) {
            (binding?.introLabel as TextView?)?.text = getString(R.string.especially_for_you)
            (binding?.infoLabel as TextView?)?.text = getString(R.string.full_access_one_day_especially)
            (binding?.closeButton as ImageButton?)?.visibility = View.GONE
            isCancelable = false
        }

        (binding?.purchaseButton as ConstraintLayout?)?.setOnClickListener(
            OneDayDialogClickListener(this, 1)
        )
        (binding?.notNowButton as TextView?)?.setOnClickListener(
            OneDayDialogClickListener(this, 2)
        )

        (binding?.privacyButton as TextView?)?.let { it.paint?.isUnderlineText = true }
        (binding?.privacyButton as TextView?)?.setOnClickListener(LinkClickListener(3))
        (binding?.termsButton as TextView?)?.let { it.paint?.isUnderlineText = true }
        (binding?.termsButton as TextView?)?.setOnClickListener(
            LinkClickListener(4)
        )
    }

    /**
     * The screen tag is the class's simple name, computed once in the companion.
     */
    override val screenTag: String
        get() = className

    private companion object {
        private val className: String = OneDayDialog::class.java.simpleName
    }
}
