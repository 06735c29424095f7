/*
 * Runnable that shows its message as a long toast in the controller's context; both kind values do
 * the same thing.
 */
package app.playback;

import android.widget.Toast;

import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;

public final class ToastRunnable implements Runnable {

    public final int kind;
    public final MediaPlaybackController player;
    public final String message;

    public ToastRunnable(MediaPlaybackController player, String message, int i) {
        this.kind = i;
        this.player = player;
        this.message = message;
    }

    @Override
    public final void run() {
        final String message = this.message;
        MediaPlaybackController player = this.player;
        switch (kind) {
            case 0:
                // Duration 1 is Toast.LENGTH_LONG. A toast needs a thread with a Looper, such as
                // the main thread, to run this on.
                Toast.makeText(player.getContext(), message, 1).show();
                return;
            default:
                Toast.makeText(player.getContext(), message, 1).show();
                return;
        }
    }
}
