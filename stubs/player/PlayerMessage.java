// Stand-in for media3's PlayerMessage (internal), under the name that app/runnables/TaskDispatcher
// uses (its case 9 delivers one on an external thread).
package player;

import androidx.media3.exoplayer.ExoPlaybackException;

public final class PlayerMessage {
    /** Receives the message. */
    public interface Target {
        void handleMessage(int type, Object payload) throws ExoPlaybackException;
    }

    public final Target target;
    public final int type;
    public final Object payload;
    private boolean processed;

    public PlayerMessage(Target target, int type, Object payload) {
        this.target = target;
        this.type = type;
        this.payload = payload;
    }

    public synchronized void markProcessed(boolean delivered) {
        processed = true;
        notifyAll();
    }

    public synchronized boolean isProcessed() {
        return processed;
    }
}
