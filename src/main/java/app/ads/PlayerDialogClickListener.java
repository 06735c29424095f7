/*
 * Dialog button handler for a RewardedVideoDialog. Mode 0 resumes the paused video and restarts
 * the countdown from the saved remaining time; any other mode stops reward playback.
 */
package app.ads;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import java.util.concurrent.TimeUnit;

public final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final RewardedVideoDialog player;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0:
                RewardedVideoDialog videoDialog = player;
                // An IllegalStateException from a player in the wrong state is swallowed, so the
                // countdown still restarts.
                try {
                    MediaPlayer mediaPlayer = videoDialog.player;
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } catch (IllegalStateException ignored) {
                }
                // resumeMillis is converted to whole seconds, so 4,750 ms restarts the countdown
                // at 4.
                videoDialog.startCountdown(TimeUnit.MILLISECONDS.toSeconds(videoDialog.resumeMillis));
                return;
        }
        player.stopRewardPlayback();
    }

    public PlayerDialogClickListener(RewardedVideoDialog rewardedVideoDialog, int n) {
        mode = n;
        player = rewardedVideoDialog;
    }
}
