/*
 * Handles the buttons of PromoSubscriptionDialog. Action 0 rejects the shown offer, 1 opens its
 * target link, and any other value dismisses the dialog and calls the presenter's onDone. While
 * the dialog has no subscription, both offer actions do nothing at all.
 */
package app.ui.fragment

import android.view.View
import app.billing.SubscriptionUtils
import kotlinx.coroutines.launch

class PromoDialogClickListener(
    private val dialog: PromoSubscriptionDialog,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val dialog = dialog
        when (action) {
            0 -> {
                val subscription = dialog.subscription
                if (subscription != null) {
                    val promoManager = dialog.promoManager
                    val statsSource = dialog.statsSource
                    val id = subscription.uniqueOfferId
                    // Without an offer id, nothing is rejected or logged, but the dialog is still
                    // dismissed.
                    if (id != null) {
                        // launch returns at once, so the rejection runs in the repository's scope
                        // and the log call below does not wait for it.
                        promoManager.scope.launch {
                            promoManager.rejectOffer(id)
                        }
                        promoManager.trackingUtils.logPromoEvent("Reject", id, statsSource)
                    }
                    dialog.dismiss()
                }
            }
            1 -> {
                val subscription = dialog.subscription
                if (subscription != null) {
                    val link = subscription.targetUrl
                    // Without a target URL the click is ignored and the dialog stays open.
                    if (link != null) {
                        // The source is wrapped: a statsSource of 'Home' is logged as 'Dialog
                        // (Home)', and a null source becomes 'Dialog (null)'.
                        dialog.trackingUtils.logPromoEvent(
                            "Open",
                            subscription.uniqueOfferId,
                            "Dialog (${dialog.statsSource})"
                        )
                        val ctx = dialog.requireContext()
                        SubscriptionUtils.openUrl(ctx, link)
                        dialog.dismiss()
                    }
                }
            }
            else -> {
                dialog.dismiss()
                dialog.presenter?.onDone()
            }
        }
    }
}
