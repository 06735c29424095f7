/*
 * When run, clones the owner's delegated call and enqueues the copy with the stored listener, so
 * each run starts a new request and the original call is never enqueued itself.
 */
package app.misc;

/**
 * Runnable that enqueues a fresh clone of the owner's call with the listener.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final RetryingCall owner;
    public final RetryingCallback listener;

    public ActionRunnable(RetryingCall owner, RetryingCallback listener, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Both branches do the same thing, so kind has no effect on what runs.
        switch (kind) {
            case 0:
                owner.delegated.clone().enqueue(listener);
                return;
            default:
                owner.delegated.clone().enqueue(listener);
                return;
        }
    }
}
