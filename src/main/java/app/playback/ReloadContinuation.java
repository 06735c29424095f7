/*
 * Keeps the state of PlaybackFlowCollector.handlePlayerEvent across a suspension: savedOwner holds
 * the collector in flight, result receives the resumed value, and label records the point reached.
 */
package app.playback;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReloadContinuation extends ContinuationImpl {

    public PlaybackFlowCollector savedOwner;

    public Object result;

    public int label;

    public final PlaybackFlowCollector host;

    public ReloadContinuation(PlaybackFlowCollector host, Continuation completion) {
        super(completion);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the call as a resumption before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        // Re-enters handlePlayerEvent with this object as its continuation.
        return this.host.handlePlayerEvent(null, this);
    }
}
