package playerui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.ui.player.TimerActivity

/**
 * Receives "playerTimerChanged" for the sleep timer screen and shows the time left.
 */
class RefreshContinuation(private val activity: TimerActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        activity.updateTimerText(PlayerService.sleepTimerMillis)
    }
}
