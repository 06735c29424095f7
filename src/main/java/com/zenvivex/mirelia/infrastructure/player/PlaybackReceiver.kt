package com.zenvivex.mirelia.infrastructure.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.launch
import app.playback.PlaybackSessionManager
import app.playback.RestartSuspendLambda
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Resets the player timer and restarts playback when the
 * subscription state changes.
 */
class PlaybackReceiver(val state: PlaybackSessionManager) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Check that user doesn't have subscription and book is not purchased
        // then reset timer
        val book = state.book
        val user = state.user
        if (!user.prefUtils.isSubscriptionActive && !book.isPurchased && !book.isFreePeriodActive()) {
            PlayerService.sleepTimerMillis = 0L
            // The timer is zeroed before dispatch, so listeners reading it see the reset value.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("playerTimerChanged"))
        }

        // Reload player if subscription state changed
        if (state.hasSubscription.xor(user.prefUtils.isSubscriptionActive)) {
            // restart runs asynchronously in the session scope and may finish after onReceive
            // returns.
            state.scope.launch {
                RestartSuspendLambda(2, state).invoke(this)
            }
            // Recorded right after launching, not after restart completes. A later broadcast then
            // compares against the new value and does not restart again.
            state.hasSubscription = user.prefUtils.isSubscriptionActive
        }
    }
}
