/*
 * Runs when the video is ready. It stores the MediaPlayer and the duration on the
 * RewardedVideoDialog, then either seeks to the resume point or starts playback and its countdown.
 */
package app.ads;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final RewardedVideoDialog player;

    public final VideoView videoView;

    @Override
    public final void onPrepared(MediaPlayer mp) {
        RewardedVideoDialog RewardedVideoDialog = player;
        RewardedVideoDialog.player = mp;
        VideoView videoView = this.videoView;
        long duration = videoView.getDuration();
        RewardedVideoDialog.totalMillis = duration;
        long resume = RewardedVideoDialog.resumeMillis;
        int n = 0;
        // With saved remaining time the video seeks to the duration minus that time; for example,
        // a 30,000 ms video with 12,000 ms left seeks to 18,000.
        if (resume > n) {
            videoView.seekTo((int) (duration - resume));
        } else {
            // The countdown length is in whole seconds, so 30,500 ms gives 30.
            RewardedVideoDialog.startCountdown(duration / (long) 1000);
            videoView.start();
        }
    }

    public VideoPreparedListener(RewardedVideoDialog rewardedVideoDialog, VideoView videoView) {
        player = rewardedVideoDialog;
        this.videoView = videoView;
    }
}
