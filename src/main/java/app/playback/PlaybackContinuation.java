/*
 * Keeps the state of MediaPlaybackController.handleRetry across a suspension: savedPlayer and
 * error hold values in flight, result receives the value the call resumes with, and label records
 * the point reached.
 */
package app.playback;

import androidx.media3.common.PlaybackException;

import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PlaybackContinuation extends ContinuationImpl {

    public MediaPlaybackController savedPlayer;

    public PlaybackException error;

    public Object result;

    public int label;

    public final MediaPlaybackController host;

    public PlaybackContinuation(MediaPlaybackController host, ContinuationImpl completion) {
        super(completion);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the call as a resumption before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        // Re-enters handleRetry with this object as its continuation, carrying the result and the
        // flagged label.
        return this.host.handleRetry(null, null, this);
    }
}
