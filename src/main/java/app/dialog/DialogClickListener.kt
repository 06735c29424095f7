package app.dialog

import android.content.Context
import android.content.DialogInterface
import app.billing.SubscriptionUtils
import app.network.IncidentStatusChecker

// Shared click listener; kind selects the action performed on target.
class DialogClickListener(
    val kind: Int,
    val target: Any,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The type of target must match kind: 0 DialogHost, 1 Context, anything else
        // IncidentStatusChecker. A mismatch throws ClassCastException.
        when (kind) {
            0 -> (target as DialogHost).activity.finish()
            1 -> SubscriptionUtils.openUrl(target as Context, "https://app.example")
            else -> (target as IncidentStatusChecker).notified = false
        }
    }
}
