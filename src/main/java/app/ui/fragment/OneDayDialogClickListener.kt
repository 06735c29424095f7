/*
 * Handles the buttons of OneDayDialog, with the action chosen at construction: 0 for close, 1 for
 * purchase and any other value for not now. Close and not now both record the special-offer
 * analytics flag and dismiss the dialog. They then hand control back to the presenter, through
 * onDone for close and showOneDayOffer for not now. Purchase either sends site accounts to a
 * website prompt or starts the subscription check with the dialog's billing helper and API
 * service.
 */
package app.ui.fragment

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.dialog.DialogClickListener
import app.dispatch3.Action
import app.ui.fragment.DialogButtonListener
import app.billing.SubscriptionUtils
import com.zenvivex.mirelia.R

class OneDayDialogClickListener(
    private val dialog: OneDayDialog,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val dialog = dialog
                if (dialog.isSpecialOffer) {
                    dialog.analyticsHelper?.setBoolean("offer_one_day_after_year", true)
                }
                dialog.dismiss()
                dialog.presenter?.onDone()
            }
            1 -> {
                val dialog = dialog
                // Site accounts cannot buy in the app. The dialog is dismissed, and an alert built
                // on the clicked view's context asks whether to go to the website.
                if (dialog.user.isSiteAccount()) {
                    dialog.dismiss()
                    val ctx = view.context
                    AlertDialog.Builder(ctx)
                        .setTitle(R.string.go_to_website)
                        .setMessage(R.string.website_subscription_required)
                        .setPositiveButton(
                            R.string.yes,
                            DialogClickListener(1, ctx)
                        )
                        .setNegativeButton(R.string.no, app.billing.DialogClickListener(0))
                        .show()
                } else {
                    // Without a stats source from the dialog, the purchase is attributed to 'Trial
                    // dialog'.
                    var statsSource = dialog.statsSource
                    if (statsSource == null) {
                        statsSource = "Trial dialog"
                    }
                    // The activity is null if the fragment is detached; it is passed on as it is.
                    val activity = dialog.activity as AppCompatActivity?
                    SubscriptionUtils.checkSubscription(
                        activity,
                        statsSource,
                        dialog.inAppHelper,
                        dialog.apiService,
                        Action(19, dialog)
                    )
                }
            }
            else -> {
                val dialog = dialog
                if (dialog.isSpecialOffer) {
                    dialog.analyticsHelper?.setBoolean("offer_one_day_after_year", true)
                }
                dialog.dismiss()
                dialog.presenter?.showOneDayOffer()
            }
        }
    }
}
