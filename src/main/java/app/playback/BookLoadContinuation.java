/*
 * Keeps the state of StreamMediaSourceFactory.handlePlaybackError across a suspension: book, error
 * and savedOwner hold values in flight, result takes the resumed value, and label marks the point
 * reached.
 */
package app.playback;

import androidx.media3.common.PlaybackException;

import com.zenvivex.mirelia.infrastructure.models.Book;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BookLoadContinuation extends ContinuationImpl {

    public Book book;

    public PlaybackException error;

    public StreamMediaSourceFactory savedOwner;

    public Object result;

    public int label;

    public final StreamMediaSourceFactory host;

    public BookLoadContinuation(StreamMediaSourceFactory host, ContinuationImpl completion) {
        super(completion);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the call as a resumption before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        // Re-enters handlePlaybackError with this object as its continuation, carrying the result
        // and the flagged label set above.
        return this.host.handlePlaybackError(null, this);
    }
}
