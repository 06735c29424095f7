package app.billing

import android.content.DialogInterface

import yads.o90

class DialogClickListener(private val actionId: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (actionId) {
            // only touches SubscriptionUtils, nothing else is done
            0 -> SubscriptionUtils
            1 -> {
                o90.b(dialog, which)
            }
            2 -> {
                o90.a(dialog, which)
            }
            3 -> {
                dialog.dismiss()
            }
            else -> {
                dialog.cancel()
            }
        }
    }
}
