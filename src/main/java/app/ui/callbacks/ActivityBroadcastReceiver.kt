/*
 * Broadcast receiver that sets MainActivity's player layout from its kind: kinds 0 and 1 hide it,
 * and any other kind makes it visible.
 */
package app.ui.callbacks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import com.zenvivex.mirelia.ui.MainActivity

class ActivityBroadcastReceiver(
    private val activity: MainActivity,
    private val kind: Int,
) : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        when (kind) {
            0 -> activity.hidePlayerLayout()
            1 -> activity.hidePlayerLayout()
            else -> {
                // If getPlayerLayout returns null, the safe call skips the change.
                activity.getPlayerLayout()?.visibility = View.VISIBLE
            }
        }
    }
}
