/*
 * Handles a dialog button click by action id: 3 dismisses the dialog, 0 only references
 * SubscriptionUtils, and any other id cancels it.
 */
package app.billing

import android.content.DialogInterface

class DialogClickListener(private val actionId: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (actionId) {
            // only touches SubscriptionUtils, nothing else is done
            0 -> SubscriptionUtils
            3 -> {
                dialog.dismiss()
            }
            else -> {
                // Unlike dismiss, cancel also fires the dialog's cancel listener before closing
                // it.
                dialog.cancel()
            }
        }
    }
}
