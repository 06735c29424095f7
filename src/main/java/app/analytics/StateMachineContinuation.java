/*
 * Holds the suspended state of FirebaseEventSyncer.syncEvents. When the coroutine resumes, it
 * stores the resume value and calls syncEvents again with this same object.
 */
package app.analytics;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateMachineContinuation extends ContinuationImpl {
    public Object savedState;
    public Object result;
    public int label;
    public final FirebaseEventSyncer syncer;

    public StateMachineContinuation(final FirebaseEventSyncer syncer, final ContinuationImpl continuation) {
        super(continuation);
        this.syncer = syncer;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // Kept so that the re-entered syncEvents can read the value the coroutine resumed with.
        this.result = result;
        // marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return this.syncer.syncEvents(this);
    }
}
