/*
 * Runnable that packages an index, length and timestamp with a target, so that a later run calls
 * tn0.a or un0.a with exactly the values fixed at construction.
 */
package app.dispatch3;

import yads.tn0;
import yads.un0;

public final class DeferredCall implements Runnable {
    /**
     * Kind 0 requires target to be a tn0; every other kind requires a un0, else run throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final int index;
    public final int length;
    public final long timestamp;

    public DeferredCall(Object target, int index, int length, long timestamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.length = length;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                tn0 object = (tn0) target;
                int length = this.length;
                long timestamp = this.timestamp;
                tn0.a(object, index, length, timestamp);
                return;
            }
            default: {
                un0 object = (un0) target;
                int length = this.length;
                long timestamp = this.timestamp;
                un0.a(object, index, length, timestamp);
            }
        }
    }
}
