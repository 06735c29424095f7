/*
 * Reacts to taps on the download dialog's buttons by the action code passed in: 0 closes the
 * dialog and calls the presenter's primary action, 1 starts a subscription purchase built from the
 * dialog's user and billing services, and any other code closes it and calls the secondary action.
 */
package app.ui.fragment

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.dispatch3.Action
import app.billing.SubscriptionUtils

class DialogButtonListener internal constructor(
    private val parent: DownloadDialog,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                parent.dismiss()
                parent.presenter?.onPrimaryAction()
            }
            1 -> {
                // A null stats source is reported as the download dialog.
                val source = parent.statsSource ?: "Download dialog"
                (parent.activity as AppCompatActivity?)?.let { activity ->
                    SubscriptionUtils.startPurchase(
                        parent.user,
                        activity,
                        source,
                        parent.adsProvidersManager,
                        parent.inAppHelper,
                        parent.apiService,
                        Action(18, parent)
                    )
                }
            }
            else -> {
                parent.dismiss()
                parent.presenter?.onSecondaryAction()
            }
        }
    }

}
