/*
 * Listens for system headset plug broadcasts and, when a headset is unplugged, sends a local
 * "player.command" broadcast asking the player to force-pause.
 */
package app.playback

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class HeadsetPlugReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_HEADSET_PLUG == intent.action && intent.hasExtra("state")) {
            val state = intent.getIntExtra("state", -1)
            // State 0 means unplugged. The sticky broadcast replayed at registration is skipped,
            // so registering the receiver never pauses playback by itself.
            if (state == 0 && !isInitialStickyBroadcast) {
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("player.command").apply {
                        putExtra("player.command", "player.force_pause")
                    })
            }
        }
    }
}
