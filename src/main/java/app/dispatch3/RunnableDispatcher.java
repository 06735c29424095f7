/*
 * Runnable that applies a single fi1 static step to the stored owner, chosen by kind: c for 0, b
 * for 1, a otherwise.
 */
package app.dispatch3;

import yads.fi1;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final fi1 owner;

    public RunnableDispatcher(fi1 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                fi1.c(owner);
                return;
            case 1:
                fi1.b(owner);
                return;
            default:
                fi1.a(owner);
                return;
        }
    }
}
