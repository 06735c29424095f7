/*
 * TimerTask that, on each run, launches a coroutine in the controller's player scope to run
 * PlayerSuspendLambda with the controller.
 */
package app.playback;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;

import java.util.TimerTask;

public final class PositionTimerTask extends TimerTask {
    public final MediaPlaybackController player;

    public PositionTimerTask(MediaPlaybackController player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // launch returns at once, so the timer thread does not wait for the coroutine's work to
        // finish.
        BuildersKt.launch(player.getPlayerScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> new PlayerSuspendLambda(0, player, 0).invoke(scope, (kotlin.coroutines.Continuation) continuation));
    }
}
