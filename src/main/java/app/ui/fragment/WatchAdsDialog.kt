/*
 * Presents the watch-ads overlay as a dialog fragment and gives its buttons WatchAdsClickListener
 * actions: 0 to watch an ad and 1 to buy. That listener reads the injected managers and placement
 * at click time, and the companion's show recreates the overlay with a placement. onCreate sets
 * the dialog style, onCreateView checks the required views before binding, and onDestroyView drops
 * the binding.
 */
package app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.ads.AdsController
import app.ads.PlayerMode
import app.ads.ProviderChooser
import app.billing.BillingManager
import app.billing.PreferenceStore
import app.billing.SubscriptionRepository
import app.billing.SyncCoordinator
import app.billing.TrackingUtils
import androidx.viewbinding.ViewBindings
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.databinding.DialogWatchAdsOverlayBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Overlay dialog offering to watch an ad or to buy a subscription.
 */
@AndroidEntryPoint
class WatchAdsDialog : HiltFragment() {
    @Inject
    lateinit var user: User

    @Inject
    lateinit var adsProvidersManager: ProviderChooser

    @Inject
    lateinit var inAppHelper: BillingManager

    @Inject
    lateinit var promoManager: SubscriptionRepository

    @Inject
    lateinit var prefUtils: PreferenceStore

    @Inject
    lateinit var apiInterface: ApiInterface

    @Inject
    lateinit var analyticsTracker: TrackingUtils

    private var binding: DialogWatchAdsOverlayBinding? = null

    /**
     * Set by show before the dialog is displayed. A null value is passed on and becomes
     * PlayerMode.PLAYER when an ad is queued.
     */
    var placement: PlayerMode? = null

    @Inject
    lateinit var adsManager: AdsController

    @Inject
    lateinit var addFreeTimeButtonCounterHelper: SyncCoordinator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog itself is created.
        setStyle(STYLE_NORMAL, R.style.WatchAdsDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.dialog_watch_ads_overlay, container, false)

        // Required views are looked up in turn; missingId holds the one that was not found.
        var missingId = R.id.buy_subs_label
        // buySubsLabel and watchAdsButton get listeners below; emoji_label and label are only
        // checked for presence.
        val buySubsLabel = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
        if (buySubsLabel != null) {
            missingId = R.id.emoji_label
            if ((ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?) != null) {
                missingId = R.id.label
                if ((ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?) != null) {
                    missingId = R.id.watch_ads_button
                    val watchAdsButton = ViewBindings.findChildViewById<View>(rootView, missingId) as TextView?
                    if (watchAdsButton != null) {
                        // The generated bind looks the views up again and builds the binding from
                        // the same root.
                        binding = DialogWatchAdsOverlayBinding.bind(rootView)
                        watchAdsButton.setOnClickListener(WatchAdsClickListener(this, 0))
                        // The buy label is reached through the new binding, while the watch button
                        // uses the reference found above.
                        binding?.let { it.buySubsLabel.setOnClickListener(WatchAdsClickListener(this, 1)) }
                        return binding?.root
                    }
                }
            }
        }
        // Any missing view ends here. For example, without emoji_label the message carries its
        // full resource name, and label is never checked.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        /**
         * Also used as the fragment tag in show.
         */
        val className: String = WatchAdsDialog::class.java.simpleName

        /**
         * Shows the overlay again with placement: after its rewarded ad, or after the purchase it
         * started was cancelled. Nothing is shown once the activity is finishing or has saved its
         * state.
         */
        fun show(activity: AppCompatActivity, placement: PlayerMode?) {
            val fragmentManager = activity.supportFragmentManager
            // DialogFragment.show commits a fragment transaction, which throws
            // IllegalStateException once the state is saved, so this check returns early instead.
            if (activity.isFinishing || fragmentManager.isStateSaved) return
            // Each call creates a new instance, with placement set before it is shown.
            WatchAdsDialog().also { it.placement = placement }.show(fragmentManager, className)
        }
    }
}
