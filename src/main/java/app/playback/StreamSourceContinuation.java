/*
 * Keeps the state of StreamMediaSourceFactory.fetchStreamUrls across a suspension: savedOwner
 * holds the factory in flight, result receives the resumed value, and label records the point
 * reached.
 */
package app.playback;

import com.zenvivex.mirelia.infrastructure.player.stream.EmptyStreamSourceException;

public final class StreamSourceContinuation extends ii.c_2 {
    public int label;

    public Object result;

    public StreamMediaSourceFactory savedOwner;

    public final StreamMediaSourceFactory host;

    public StreamSourceContinuation(StreamMediaSourceFactory host, ii.c_2 completion) {
        super(completion);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) throws EmptyStreamSourceException {
        this.result = result;
        // Flags the call as a resumption before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        // An EmptyStreamSourceException thrown by the resumed fetch passes straight out of
        // invokeSuspend.
        return this.host.fetchStreamUrls(null, this);
    }
}
