/*
 * Applies the speed stored in the controller's preference utilities to its media controller and
 * keeps the pitch at 1.0; both kind values do the same thing.
 */
package app.playback;

import androidx.media3.common.PlaybackParameters;

import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;

public final class PlayerRunnable implements Runnable {

    public final int kind;
    public final MediaPlaybackController player;

    public PlayerRunnable(MediaPlaybackController player, int i) {
        this.kind = i;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MediaPlaybackController mc = this.player;
                // A pitch of 1.0 leaves pitch unchanged, so a stored speed of 1.5 plays 1.5 times
                // faster at normal pitch; Media3 rejects a speed of zero or below.
                PlaybackParameters pp = new PlaybackParameters(mc.getPrefUtils().getSpeed(), 1.0F);
                mc.getMediaController().setPlaybackParameters(pp);
                return;
            }

            default: {
                MediaPlaybackController mc = this.player;
                PlaybackParameters params = new PlaybackParameters(mc.getPrefUtils().getSpeed(), 1.0F);
                mc.getMediaController().setPlaybackParameters(params);
                return;
            }
        }
    }
}
