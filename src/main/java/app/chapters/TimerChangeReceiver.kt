package app.chapters

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zenvivex.mirelia.infrastructure.player.PlayerService

/** Receives "playerTimerChanged" while the player screen is resumed and shows the time left. */
class TimerChangeReceiver(private val fragment: PlayerFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        fragment.updateTimerLabel(PlayerService.sleepTimerMillis)
    }
}
