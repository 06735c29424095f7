package app.playback;

/**
 * Suspension state for PlaybackFlowCollector.handlePlayerEvent. label records the resume point and
 * result holds the value it resumes with.
 */
public final class ReloadContinuation extends ii.c_2 {

    public PlaybackFlowCollector savedOwner;

    public Object result;

    public int label;

    public final PlaybackFlowCollector host;

    public ReloadContinuation(PlaybackFlowCollector host, gi.d_2 completion) {
        super(completion);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Flags the call as a resumption before re-entering the suspend function.
        this.label |= Integer.MIN_VALUE;
        return this.host.handlePlayerEvent(null, this);
    }
}
