package app.book

import android.content.DialogInterface

/**
 * Buttons of the notification-permission rationale: kind 0 asks for the permission once, any
 * other kind downloads without notifications.
 */
class OptionsListener(private val fragment: BookFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 0) {
            fragment.prefUtils.setBoolean("has_requested_notifications_permission", true)
            fragment.permissionLauncher?.launch("android.permission.POST_NOTIFICATIONS")
        } else {
            fragment.startDownload()
        }
    }
}
