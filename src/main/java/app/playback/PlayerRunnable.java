package app.playback;

import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;

/**
 * Passes the stored speed, with 1.0 as the second argument, to the media controller. Both kind
 * values do the same.
 */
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
                l1.w0_2 pp = new l1.w0_2(mc.prefUtils.getSpeed(), 1.0F);
                mc.getMediaController().a(pp);
                return;
            }

            default: {
                MediaPlaybackController mc = this.player;
                l1.w0_2 params = new l1.w0_2(mc.prefUtils.getSpeed(), 1.0F);
                mc.getMediaController().a(params);
                return;
            }
        }
    }
}
