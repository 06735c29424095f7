package app.mybooks;

import app.playback.PlaybackFlowCollector;

/**
 * Resume state for PlaybackFlowCollector.showLoadDialog. It saves the resume value, flags the
 * label, and calls showLoadDialog again with this object.
 */
public final class LoaderContinuation extends ii.c_2
{
    public PlaybackFlowCollector loader;
    public Object result;
    public int label;
    public final PlaybackFlowCollector flowCollector;
    
    public LoaderContinuation(final PlaybackFlowCollector flowCollector, final gi.d_2 continuation) {
        super(continuation);
        this.flowCollector = flowCollector;
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        // Re-entry passes null as the first argument, so only this object carries state into the
        // resumed call.
        return this.flowCollector.showLoadDialog(null, this);
    }
}
