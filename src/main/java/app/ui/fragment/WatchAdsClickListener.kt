/*
 * Handles the two buttons of WatchAdsDialog. Action 0 closes the overlay and queues an ad for its
 * placement; any other value closes it and starts a subscription purchase. Each path reads the
 * dialog's injected managers at the moment of the click.
 */
package app.ui.fragment

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ads.PlayerMode
import app.billing.PurchaseCallback
import app.billing.SubscriptionUtils

class WatchAdsClickListener(
    private val dialog: WatchAdsDialog,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // The activity is read before dismiss and may be null if the fragment is already
                // detached; it is handed to the reward controls.
                val activity = dialog.activity as AppCompatActivity?
                val dialog = dialog
                dialog.dismiss()
                // A null placement falls back to PlayerMode.PLAYER.
                dialog.adsManager.setPendingAd(
                    dialog.placement ?: PlayerMode.PLAYER,
                    WatchAdsRewardControls(activity, dialog)
                )
                dialog.addFreeTimeButtonCounterHelper.syncCounter(dialog.addFreeTimeButtonCounterHelper.counter)
            }
            else -> {
                // requireActivity throws if the fragment is not attached. The activity is taken
                // before dismiss so the cancel callback below can show the overlay on it again.
                val activity = dialog.requireActivity() as AppCompatActivity
                val dialog = dialog
                dialog.dismiss()
                SubscriptionUtils.startPurchase(
                    dialog.user,
                    activity,
                    "Watch ads overlay dialog",
                    adsProvidersManager = dialog.adsProvidersManager,
                    inAppHelper = dialog.inAppHelper,
                    apiInterface = dialog.apiInterface,
                    // A cancelled purchase brings the overlay back.
                    task = PurchaseCallback { WatchAdsDialog.show(activity, dialog.placement) }
                )
            }
        }
    }
}
