/*
 * Shows a dialog offering a subscription or a purchase of the current book. onCreateView inflates
 * the layout and packs its required children into a binding. onViewCreated sets texts by account
 * and catalog type and attaches click listeners. updateTermsAndPrice then fills in the
 * subscription terms and book price from the billing helper. A receiver for the skus_loaded
 * broadcast is attached only while the dialog is resumed, and onDownloadsUpdate shows a new copy
 * after a book purchase ends without buying.
 */
package app.ui.fragment

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.ads.ProviderChooser
import app.billing.ContentType
import app.player.listener.LayoutChangeListener
import app.player.listener.ReceiverDispatcher
import app.ui.binding.DownloadDialogBinding
import app.links.LinkClickListener
import app.ui.viewholders.ActionClickListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewbinding.ViewBindings
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DownloadDialog : HiltUserApiFragmentA() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so every use outside that window must
     * handle null.
     */
    var binding: DownloadDialogBinding? = null

    @Inject
    lateinit var adsProvidersManager: ProviderChooser

    @Inject
    lateinit var apiService: ApiInterface

    /**
     * Serves both as the screen tag and as the fragment tag when onDownloadsUpdate shows a new
     * copy.
     */
    private val tagName: String = DownloadDialog::class.java.simpleName

    override val screenTag: String
        get() = tagName

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.download_dialog, container, false)

        // Every listed child is required; a missing one fails with its resource name.
        fun requireChild(id: Int): View =
            ViewBindings.findChildViewById<View>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // These three views are only checked for presence; the binding does not keep them.
        requireChild(R.id.arrow) as ImageView
        requireChild(R.id.background_view) as ImageView
        val bookPriceLabel = requireChild(R.id.book_price_label) as TextView
        val buyBookButton = requireChild(R.id.buy_book_button) as ConstraintLayout
        val buyLabel = requireChild(R.id.buy_label) as TextView
        requireChild(R.id.buy_main_label) as TextView
        val buySecondaryLabel = requireChild(R.id.buy_secondary_label) as TextView
        val closeButton = requireChild(R.id.close_button) as ImageButton
        val introLabel = requireChild(R.id.intro_label) as TextView
        val notNowButton = requireChild(R.id.not_now_button) as TextView
        val privacyButton = requireChild(R.id.privacy_button) as TextView
        val scrollContentContainer = requireChild(R.id.scroll_content_container) as ConstraintLayout
        val scrollView = requireChild(R.id.scroll_view) as ScrollView
        val stubStretch = requireChild(R.id.stub_stretch)
        val subscribeButton = requireChild(R.id.subscribe_button) as ConstraintLayout
        val termsButton = requireChild(R.id.terms_button) as TextView
        val termsLabel = requireChild(R.id.terms_label) as TextView

        // Arguments are positional, so their order must follow the binding's constructor.
        val binding = DownloadDialogBinding(
            view as ConstraintLayout,
            bookPriceLabel,
            buyBookButton,
            buyLabel,
            buySecondaryLabel,
            closeButton,
            introLabel,
            notNowButton,
            privacyButton,
            scrollContentContainer,
            scrollView,
            stubStretch,
            subscribeButton,
            termsButton,
            termsLabel,
        )

        this.binding = binding
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference stops a destroyed view from being held; later binding?. calls
        // then do nothing.
        this.binding = null
    }

    override fun onPause() {
        super.onPause()

        // Unregistering here pairs with registering in onResume, so the receiver only acts while
        // the dialog is in the foreground.
        context?.let { ctx ->
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(skusLoadedReceiver)
        }
    }

    override fun onResume() {
        super.onResume()

        // Listens only for the local skus_loaded action; if the fragment has no context,
        // registration is skipped.
        context?.let { ctx ->
            LocalBroadcastManager.getInstance(ctx).registerReceiver(
                skusLoadedReceiver,
                IntentFilter("skus_loaded")
            )
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // Code 0: the close button dismisses the dialog and runs the presenter's primary action.
        binding?.closeButton?.setOnClickListener(DialogButtonListener(this, 0))
        binding?.let { binding ->
            if (user.subscriptionInfo?.trialUsed != true && !user.isSiteAccount()) {
                binding.buyLabel.text = getString(R.string.try_7_days_free)
            } else {
                binding.buyLabel.text = getString(R.string.subscribe)
            }
            // Only EBOOKS gets the read wording; any other catalog type, or no book, gets the
            // audiobook wording.
            if (book?.catalogType == ContentType.EBOOKS) {
                binding.introLabel.text = getString(R.string.download_ebook_dialog_header)
                binding.buySecondaryLabel.text = getString(R.string.read_download_anytime)
            } else {
                binding.introLabel.text = getString(R.string.download_audiobook_dialog_header)
                binding.buySecondaryLabel.text = getString(R.string.listen_download_anytime)
            }
            binding.subscribeButton.setOnClickListener(DialogButtonListener(this, 1))

            // Without a book the buy-book button gets no listener; updateTermsAndPrice also hides
            // it then, since the price is null.
            book?.let { book ->
                binding.buyBookButton.setOnClickListener(
                    ActionClickListener(10, this, book)
                )
            }

            // Code 2 falls to the listener's else branch: dismiss, then the secondary action.
            binding.notNowButton.setOnClickListener(DialogButtonListener(this, 2))

            binding.privacyButton.paint?.isUnderlineText = true
            binding.privacyButton.setOnClickListener(LinkClickListener(1))

            binding.termsButton.paint?.isUnderlineText = true
            binding.termsButton.setOnClickListener(LinkClickListener(2))
        }

        view.addOnLayoutChangeListener(LayoutChangeListener(4, this))

        updateTermsAndPrice()
    }

    /**
     * Built once per dialog, so the same instance is registered in onResume and unregistered in
     * onPause; a fresh instance each time would leave the old one registered.
     */
    private val skusLoadedReceiver: BroadcastReceiver =
        ReceiverDispatcher(14, this)

    fun updateTermsAndPrice() {
        // Site accounts skip the whole update, so the terms label and buy-book button keep their
        // layout defaults.
        if (!user.isSiteAccount()) {
            val subscription = inAppHelper.getActiveSubscription()
            // With no active subscription the terms label is hidden.
            if (subscription != null) {
                val sku: String? = inAppHelper.getFormattedPrice(
                    subscription.productId,
                    "subs"
                )
                // Example: a formatted price such as 9.99 becomes the terms_desc_short argument
                // and the label is shown; a null price hides it.
                if (sku != null) {
                    binding?.termsLabel?.text = getString(R.string.terms_desc_short, sku)
                    binding?.termsLabel?.visibility = View.VISIBLE
                } else {
                    binding?.termsLabel?.visibility = View.GONE
                }
            } else {
                binding?.termsLabel?.visibility = View.GONE
            }
            // The book's own product is looked up as an inapp product, unlike the subscription's
            // subs type.
            val price = book?.let { book ->
                inAppHelper.getFormattedPrice(
                    inAppHelper.getBookProductId(book),
                    "inapp"
                )
            }
            // Both null (no book or no known price) and an empty string hide the buy-book button.
            if (price == null || price.isEmpty()) {
                binding?.buyBookButton?.visibility = View.GONE
            } else {
                binding?.bookPriceLabel?.text = price
                binding?.buyBookButton?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The book purchase started from this dialog has ended (the billing manager reports only a
     * cancelled one). Without a purchase the dialog comes back for the same book through the
     * fragment manager it was shown in, so another option can be picked.
     */
    fun onDownloadsUpdate(purchased: Boolean, fragmentManager: FragmentManager) {
        // Showing a dialog after the fragment manager has saved its state would throw, so in that
        // case the offer is not shown.
        if (purchased || fragmentManager.isStateSaved) return
        // A new instance is shown rather than this one, carrying over the book, stats source and
        // presenter.
        val dialog = DownloadDialog()
        dialog.book = book
        dialog.statsSource = statsSource
        dialog.presenter = presenter
        dialog.show(fragmentManager, tagName)
    }
}
