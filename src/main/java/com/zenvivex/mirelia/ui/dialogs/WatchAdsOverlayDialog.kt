/*
 * Shows an overlay offering a rewarded ad or a subscription, and each button dismisses the dialog
 * before acting. Watching starts a rewarded ad of rewardedAdsType through AdsManager with a
 * callback bound to the hosting activity, then reports the click to the free-time counter helper.
 * Buying opens the market screen through BookAccessChecker. The binding is created in
 * onCreateView, where the clicks are wired, and released in onDestroyView.
 */
package com.zenvivex.mirelia.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.DialogWatchAdsOverlayBinding
import com.zenvivex.mirelia.infrastructure.ads.AdsManager
import com.zenvivex.mirelia.infrastructure.ads.AdsProvidersManager
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.utils.AddFreeTimeButtonCounterHelper
import com.zenvivex.mirelia.infrastructure.utils.BookAccessChecker
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.zenvivex.mirelia.infrastructure.utils.PromoManager
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class WatchAdsOverlayDialog : Hilt_WatchAdsOverlayDialog() {
    /**
     * Set by the caller before the button is pressed; null falls back to the PLAYER type.
     */
    var rewardedAdsType: AdsManager.RewardedAdType? = null

    @Inject
    lateinit var adsManager: AdsManager

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var apiInterface: ApiInterface

    @Inject
    lateinit var adsProvidersManager: AdsProvidersManager

    @Inject
    lateinit var prefUtils: PrefUtils

    @Inject
    lateinit var promoManager: PromoManager

    @Inject
    lateinit var addFreeTimeButtonCounterHelper: AddFreeTimeButtonCounterHelper

    @Inject
    lateinit var user: User
    private var binding: DialogWatchAdsOverlayBinding? = null

    companion object {
        val TAG: String = WatchAdsOverlayDialog::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog itself is created later in the
        // lifecycle, or it does not take effect.
        setStyle(STYLE_NO_TITLE, R.style.WatchAdsDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogWatchAdsOverlayBinding.inflate(inflater, container, false)
        binding?.watchAdsButton?.setOnClickListener {
            // The activity is taken before dismiss because the fragment may be detached
            // afterwards; the nullable cast passes a missing activity on to the callback instead
            // of throwing.
            val activity = getActivity() as AppCompatActivity?
            dismiss()
            adsManager.startRewardedAd(
                rewardedAdsType ?: AdsManager.RewardedAdType.PLAYER,
                RewardedAdCallback(activity, this)
            )
            // Runs after the ad is requested, using the helper's state as read at click time.
            addFreeTimeButtonCounterHelper.onButtonClicked(addFreeTimeButtonCounterHelper.currentState())
        }
        binding?.buySubsLabel?.setOnClickListener {
            // requireActivity throws if the fragment is detached, so the activity is taken before
            // dismiss.
            val addFragment = requireActivity() as AppCompatActivity
            dismiss()
            BookAccessChecker.navigateToMarketActivity(addFragment)
        }
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so the dialog keeps no views past their destruction.
        binding = null
    }
}
