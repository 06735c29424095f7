/*
 * Counts down a RewardedVideoDialog's playback in 100 ms steps. On each tick it stores the
 * remaining time as resumeMillis; at the end it reports the full length as progress before calling
 * onRewardFinished.
 */
package app.ads;

import android.os.CountDownTimer;

public final class PlaybackCountdownTimer extends CountDownTimer {
    public final RewardedVideoDialog player;

    public final long totalMillis;

    @Override
    public final void onFinish() {
        RewardedVideoDialog RewardedVideoDialog = player;
        RewardedVideoDialog.updateProgress(totalMillis);
        RewardedVideoDialog.onRewardFinished();
    }

    @Override
    public final void onTick(long seconds) {
        RewardedVideoDialog RewardedVideoDialog = player;
        // Saved so that a paused playback can restart the countdown from where it stopped.
        RewardedVideoDialog.resumeMillis = seconds;
        RewardedVideoDialog.updateProgress(seconds);
    }

    public PlaybackCountdownTimer(long l, RewardedVideoDialog rewardedVideoDialog) {
        super(l, 100L);
        totalMillis = l;
        player = rewardedVideoDialog;
    }
}
