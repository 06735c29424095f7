package app.dispatch3

import app.billing.PurchaseCallback
import app.ui.fragment.BaseUserDialog

/**
 * Runs when the purchase started from a paywall dialog finishes (kind 18 download, 19 one-day, 20
 * trial): the dialog closes and its host gets the primary action.
 */
class Action(private val kind: Int, private val dialog: BaseUserDialog) : PurchaseCallback {
    override fun onDone() {
        try {
            dialog.dismiss()
        } catch (ignored: IllegalStateException) {
            // already gone
        }
        dialog.presenter?.onPrimaryAction()
    }
}
