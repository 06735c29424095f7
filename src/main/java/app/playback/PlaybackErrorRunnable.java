/*
 * Runnable that bundles two unrelated actions; the constructor used fixes kind, and run casts
 * target and payload to match it. The player constructor (kind 0) either restarts playback after a
 * PlaybackException or only re-prepares the controller. The other constructor (kind 1) passes its
 * three values on to Tb.a.
 */
package app.playback;

import androidx.media3.common.PlaybackException;

import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;

import io.appmetrica.analytics.impl.Tb;
import io.appmetrica.analytics.locationapi.internal.LocationControllerObserver;

public final class PlaybackErrorRunnable implements Runnable {

    public final int kind;
    public final boolean flag;
    public final Object target;
    public final Object payload;

    public PlaybackErrorRunnable(PlaybackException error, MediaPlaybackController player, boolean scheduleRetry) {
        this.kind = 0;
        this.flag = scheduleRetry;
        this.target = player;
        this.payload = error;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        boolean scheduleRetry = this.flag;
        switch (kind) {
            case 0:
                MediaPlaybackController player = (MediaPlaybackController) obj;
                PlaybackException error = (PlaybackException) this.payload;
                // A retry needs a non-empty item list; with no items, or with scheduleRetry false,
                // the controller is only prepared and this runnable starts no playback.
                if (scheduleRetry && !player.getPlayerWrapper().getItems().isEmpty()) {
                    player.startPlayback(false, error);
                } else {
                    player.getMediaController().prepare();
                }
                return;

            default:
                Tb.a((Tb) this.target, (LocationControllerObserver) this.payload, scheduleRetry);
                return;
        }
    }

    public PlaybackErrorRunnable(Tb target, LocationControllerObserver payload, boolean flag) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }
}
