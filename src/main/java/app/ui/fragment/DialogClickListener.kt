/*
 * Routes a click to one of three behaviours picked by the action code given at construction: 0
 * dismisses the dialog and calls the presenter's primary action, 1 starts a subscription purchase
 * using the dialog's services, and any other value dismisses and calls the secondary action.
 */
package app.ui.fragment

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.billing.SubscriptionUtils
import app.dispatch3.Action

class DialogClickListener(private val dialog: TrialDialog, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // An IllegalStateException from dismiss is ignored, so the presenter callback
                // below still runs.
                try {
                    dialog.dismiss()
                } catch (ignored: IllegalStateException) {
                }
                dialog.presenter?.onPrimaryAction()
            }

            1 -> {
                val source = dialog.statsSource ?: "Trial dialog"
                val activity = dialog.activity as AppCompatActivity?
                SubscriptionUtils.startPurchase(
                    dialog.user,
                    activity,
                    source,
                    dialog.adsProvidersManager,
                    dialog.inAppHelper,
                    dialog.apiInterface,
                    Action(20, dialog)
                )
            }
            else -> {
                // Same ignored IllegalStateException as in case 0, so the secondary callback still
                // runs.
                try {
                    dialog.dismiss()
                } catch (ignored: IllegalStateException) {
                }
                dialog.presenter?.onSecondaryAction()
            }
        }
    }
}
