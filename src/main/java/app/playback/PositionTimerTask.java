package app.playback;

import app.converters.Coroutines;

import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;

import java.util.TimerTask;

public final class PositionTimerTask extends TimerTask {
    public final MediaPlaybackController player;

    public PositionTimerTask(MediaPlaybackController player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Runs on the Timer thread and only launches PlayerSuspendLambda, variant 0, in
        // playerScope.
        Coroutines.s(player.playerScope, null, null, new PlayerSuspendLambda(player, null, 0), 3);
    }
}
